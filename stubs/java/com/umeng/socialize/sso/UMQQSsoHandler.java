package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the Umeng share SDK, which no registry serves. */
public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}

package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the Umeng share SDK, which no registry serves. */
public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}

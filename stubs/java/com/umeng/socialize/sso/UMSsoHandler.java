package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/** Stand-in for the Umeng share SDK, which no registry serves: a share platform; it passes its target URL to the shared config. */
public class UMSsoHandler {

	private String targetUrl;

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setTargetUrl(targetUrl);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

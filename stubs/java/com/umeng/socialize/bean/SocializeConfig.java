package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK, which no registry serves. It keeps the target URL that the platform handlers
 * were given; sign-in (SSO) and the platform panel are not rebuilt, the system share sheet lists
 * its own targets.
 */
public class SocializeConfig {

	private static final SocializeConfig config = new SocializeConfig();
	private String targetUrl;

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}
}

package com.umeng.socialize.controller;

/** Stand-in for the Umeng share SDK, which no registry serves. */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}

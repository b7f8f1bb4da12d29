package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share SDK, which no registry serves: an image to share, from a resource or a URL. */
public class UMImage {

	private final String url;

	public UMImage(Context context, int resId) {
		url = "android.resource://" + context.getPackageName() + "/" + resId;
	}

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public String toUrl() {
		return url;
	}
}

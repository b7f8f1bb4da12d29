package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share SDK, which no registry serves. openShare stands for the share panel: it hands the
 * title, content, image and target URL to the system share sheet (ACTION_SEND).
 */
public class UMSocialService {

	private String entityName;
	private String shareContent;
	private UMImage shareMedia;

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMImage shareMedia) {
		this.shareMedia = shareMedia;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, entityName);
		send.putExtra(Intent.EXTRA_TEXT, shareContent + " " + getConfig().getTargetUrl());
		if (shareMedia != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareMedia.toUrl()));
		}
		activity.startActivity(Intent.createChooser(send, entityName));
	}
}

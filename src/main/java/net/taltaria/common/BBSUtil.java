package net.taltaria.common;

import android.content.Context;

import net.taltaria.lottery.utils.Utils;

/**
 * The forum app's name, home page and share-platform keys (from the manifest's meta-data).
 */
public class BBSUtil {

	public static String getAppName(Context context) {
		return context.getString(R.string.app_name);
	}

	public static String getDefaultURL(Context context) {
		return "http://h5.forum.example/";
	}

	/** Whether the url is the forum home, with or without a query or fragment. */
	public static boolean isWebHome(String url, Context context) {
		return url != null && url.split("[?#]")[0].equals(getDefaultURL(context));
	}

	public static String getWeixinAppid(Context context) {
		return Utils.getMetaValue(context, "WEIXIN_APPID");
	}

	public static String getWeixinAppSecret(Context context) {
		return Utils.getMetaValue(context, "WEIXIN_APPSECRET");
	}

	public static String getQQAppid(Context context) {
		return Utils.getMetaValue(context, "QQ_APPID");
	}

	public static String getQQAppSecret(Context context) {
		return Utils.getMetaValue(context, "QQ_APPSECRET");
	}
}

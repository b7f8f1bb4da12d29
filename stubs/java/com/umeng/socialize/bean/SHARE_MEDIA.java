package com.umeng.socialize.bean;

/** Stand-in for the Umeng share SDK, which no registry serves: the share platforms the app names. */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QZONE, QQ, SINA, TENCENT, DOUBAN, RENREN, EMAIL, SMS
}

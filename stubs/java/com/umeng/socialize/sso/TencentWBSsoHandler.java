package com.umeng.socialize.sso;

/** Stand-in for the Umeng share SDK, which no registry serves. */
public class TencentWBSsoHandler extends UMSsoHandler {
}

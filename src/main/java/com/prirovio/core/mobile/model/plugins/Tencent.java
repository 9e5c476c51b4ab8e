/*
 * App key, secret and redirect URI from this node, getters only; an absent key reads as null.
 */
package com.prirovio.core.mobile.model.plugins;

/**
 * Tencent Weibo
 */
public class Tencent {
	private String appkey;
	private String appsecret;
	private String redirect_uri;

	public String getAppkey() { return appkey; }
	public String getAppsecret() { return appsecret; }
	public String getRedirect_uri() { return redirect_uri; }
}

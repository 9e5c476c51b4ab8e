/*
 * App key, secret and redirect URI from the node; getters only, and missing keys give null.
 */
package com.prirovio.core.mobile.model.plugins;

/**
 * Sina Weibo
 */
public class Sina {
	private String appkey;
	private String appsecret;
	private String redirect_uri;

	public String getAppkey() { return appkey; }
	public String getAppsecret() { return appsecret; }
	public String getRedirect_uri() { return redirect_uri; }
}

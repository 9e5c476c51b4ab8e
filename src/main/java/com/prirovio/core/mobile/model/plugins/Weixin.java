package com.prirovio.core.mobile.model.plugins;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat; login, payment and share must use the same appid
 */
public class Weixin {
	@SerializedName("appid")
	private String appkey;
	/** iOS universal link, must start with https:// */
	private String UniversalLinks;

	public String getAppkey() { return appkey; }
}

package com.prirovio.core.mobile.model.plugins;

import com.google.gson.annotations.SerializedName;

/**
 * 微信; 登录、支付、分享的 appid 须一致
 */
public class Weixin {
	@SerializedName("appid")
	private String appkey;
	/** iOS 通用链接, 须以 https:// 开头 */
	private String UniversalLinks;

	public String getAppkey() { return appkey; }
}

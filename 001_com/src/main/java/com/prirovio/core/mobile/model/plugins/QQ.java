package com.prirovio.core.mobile.model.plugins;

/**
 * QQ; 登录、分享的 appid 须一致
 */
public class QQ {
	private String appid;

	public String getAppid() { return appid; }
}

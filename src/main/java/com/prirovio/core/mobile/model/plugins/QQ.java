package com.prirovio.core.mobile.model.plugins;

/**
 * QQ; login and share must use the same appid
 */
public class QQ {
	private String appid;

	public String getAppid() { return appid; }
}

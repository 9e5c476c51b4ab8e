package com.prirovio.core.mobile.model.plugins;

/**
 * 个推推送服务
 */
public class IGexinPush {
	/** 通知图标, 可为空 */
	private IGexinICon icons;

	public IGexinICon getIcons() { return icons; }
}

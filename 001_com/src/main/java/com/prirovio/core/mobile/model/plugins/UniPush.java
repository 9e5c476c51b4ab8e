package com.prirovio.core.mobile.model.plugins;

/**
 * uniPush 推送服务
 */
public class UniPush {
	/** 通知图标, 可为空 */
	private IGexinICon icons;

	public IGexinICon getIcons() { return icons; }
}

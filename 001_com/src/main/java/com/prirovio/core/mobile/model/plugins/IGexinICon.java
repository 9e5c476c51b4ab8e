package com.prirovio.core.mobile.model.plugins;

/**
 * 推送通知图标 (icons 节点)
 */
public class IGexinICon {
	private IGexinPushICon push;
	private IGexinSmallICon small;

	public IGexinPushICon getPush() { return push; }
	public IGexinSmallICon getSmall() { return small; }
}

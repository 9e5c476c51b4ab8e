package com.prirovio.core.mobile.model.plugins;

/**
 * Getui push service
 */
public class IGexinPush {
	/** Notification icons, may be null */
	private IGexinICon icons;

	public IGexinICon getIcons() { return icons; }
}

package com.prirovio.core.mobile.model.plugins;

/**
 * uniPush push service
 */
public class UniPush {
	/** Notification icons, may be null */
	private IGexinICon icons;

	public IGexinICon getIcons() { return icons; }
}

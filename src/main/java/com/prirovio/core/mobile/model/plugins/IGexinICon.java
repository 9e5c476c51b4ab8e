/*
 * Pairs the push and small icon sets; each is null when its key is absent.
 */
package com.prirovio.core.mobile.model.plugins;

/**
 * Push notification icons (icons node)
 */
public class IGexinICon {
	private IGexinPushICon push;
	private IGexinSmallICon small;

	public IGexinPushICon getPush() { return push; }
	public IGexinSmallICon getSmall() { return small; }
}

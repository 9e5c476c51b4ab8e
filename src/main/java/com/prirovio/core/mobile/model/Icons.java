/*
 * Groups the per-platform icon nodes; each stays null when the manifest has no matching ios or
 * android key.
 */
package com.prirovio.core.mobile.model;

import com.prirovio.core.mobile.model.android.AndroidIcon;
import com.prirovio.core.mobile.model.ios.IOSIcon;

/**
 * Package icons (plus.distribute.icons node)
 */
public class Icons {
	private IOSIcon ios;
	private AndroidIcon android;

	public IOSIcon getIos() { return ios; }
	public AndroidIcon getAndroid() { return android; }
}

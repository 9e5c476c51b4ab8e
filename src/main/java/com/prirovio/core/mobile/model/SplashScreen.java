/*
 * Groups the per-platform splash image nodes under the ios and android keys; each is null when its
 * key is absent.
 */
package com.prirovio.core.mobile.model;

import com.prirovio.core.mobile.model.android.AndroidSplashScreen;
import com.prirovio.core.mobile.model.ios.IOSSplashScreen;

/**
 * Splash images (plus.distribute.splashscreen node)
 */
public class SplashScreen {
	private IOSSplashScreen ios;
	private AndroidSplashScreen android;

	public IOSSplashScreen getIos() { return ios; }
	public AndroidSplashScreen getAndroid() { return android; }
}

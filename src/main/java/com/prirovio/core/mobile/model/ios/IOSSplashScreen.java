/*
 * Splits iOS splash images into iPhone and iPad nodes, each null when the manifest omits that
 * device key.
 */
package com.prirovio.core.mobile.model.ios;

/**
 * iOS splash images (splashscreen.ios node)
 */
public class IOSSplashScreen {
	private IPhoneSplashScreen iphone;
	private IPadSplashScreen ipad;

	public IPhoneSplashScreen getIphone() { return iphone; }
	public IPadSplashScreen getIpad() { return ipad; }
}

package com.prirovio.core.mobile.model.ios;

/**
 * iPhone splash images, by screen size (names ending in l are landscape); String fields only
 */
public class IPhoneSplashScreen {
	private String retina35;
	private String retina40;
	private String retina47;
	private String retina55;
	private String retina55l;
	private String iphonex;
	private String iphonexl;
}

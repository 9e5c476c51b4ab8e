package com.prirovio.core.mobile.model.android;

/**
 * Android splash images (splashscreen.android node), by screen density; String fields only
 */
public class AndroidSplashScreen {
	private String ldpi;
	private String mdpi;
	private String hdpi;
	private String xhdpi;
	private String xxhdpi;
	private String xxxhdpi;

	public void setLdpi(String ldpi) { this.ldpi = ldpi; }
	public void setMdpi(String mdpi) { this.mdpi = mdpi; }
}

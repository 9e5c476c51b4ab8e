package com.prirovio.core.mobile.model.plugins;

/**
 * Small status bar icons, by screen density; String fields only
 */
public class IGexinSmallICon {
	private String ldpi;
	private String mdpi;
	private String hdpi;
	private String xhdpi;
	private String xxhdpi;
	private String xxxhdpi;
}

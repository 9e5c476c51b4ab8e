package com.prirovio.core.mobile.model.plugins;

/**
 * Push message icons, by screen density; String fields only
 */
public class IGexinPushICon {
	private String ldpi;
	private String mdpi;
	private String hdpi;
	private String xhdpi;
	private String xxhdpi;
	private String xxxhdpi;
}

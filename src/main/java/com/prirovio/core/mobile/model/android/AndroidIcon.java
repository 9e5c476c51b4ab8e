package com.prirovio.core.mobile.model.android;

/**
 * Android icons (icons.android node); String fields only, copied field by field when packaging
 */
public class AndroidIcon {
	private String hdpi;
	private String xhdpi;
	private String xxhdpi;
	private String xxxhdpi;

	public String getHdpi() { return hdpi; }
	public void setHdpi(String hdpi) { this.hdpi = hdpi; }
	public String getXhdpi() { return xhdpi; }
	public void setXhdpi(String xhdpi) { this.xhdpi = xhdpi; }
	public String getXxhdpi() { return xxhdpi; }
	public void setXxhdpi(String xxhdpi) { this.xxhdpi = xxhdpi; }
	public String getXxxhdpi() { return xxxhdpi; }
	public void setXxxhdpi(String xxxhdpi) { this.xxxhdpi = xxxhdpi; }
}

package com.prirovio.core.mobile.model.android;

/**
 * Android 启动图 (splashscreen.android 节点), 按屏幕密度; 只含 String 字段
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

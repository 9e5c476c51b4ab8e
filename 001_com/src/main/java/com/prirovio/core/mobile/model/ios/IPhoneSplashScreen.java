package com.prirovio.core.mobile.model.ios;

/**
 * iPhone 启动图, 按屏幕尺寸 (l 结尾为横屏); 只含 String 字段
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

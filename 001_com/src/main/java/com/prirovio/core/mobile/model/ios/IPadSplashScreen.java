package com.prirovio.core.mobile.model.ios;

import com.google.gson.annotations.SerializedName;

/**
 * iPad 启动图, 按横竖屏与倍率; 只含 String 字段
 */
public class IPadSplashScreen {
	private String portrait;
	@SerializedName("portrait-retina")
	private String portraitRetina;
	private String landscape;
	@SerializedName("landscape-retina")
	private String landscapeRetina;
}

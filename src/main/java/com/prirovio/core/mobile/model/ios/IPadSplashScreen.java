package com.prirovio.core.mobile.model.ios;

import com.google.gson.annotations.SerializedName;

/**
 * iPad splash images, by orientation and scale; String fields only
 */
public class IPadSplashScreen {
	private String portrait;
	@SerializedName("portrait-retina")
	private String portraitRetina;
	private String landscape;
	@SerializedName("landscape-retina")
	private String landscapeRetina;
}

package com.prirovio.core.mobile.model.ios;

import com.google.gson.annotations.SerializedName;

/**
 * iPad icons, by iOS icon use and scale; String fields only
 */
public class IPadIcon {
	private String app;
	@SerializedName("app@2x")
	private String app2x;
	@SerializedName("proapp@2x")
	private String proapp2x;
	private String spotlight;
	@SerializedName("spotlight@2x")
	private String spotlight2x;
	private String settings;
	@SerializedName("settings@2x")
	private String settings2x;
	private String notification;
	@SerializedName("notification@2x")
	private String notification2x;
}

/*
 * Maps each iPhone icon slot to its JSON key; the @2x or @3x scale suffix is part of each key.
 */
package com.prirovio.core.mobile.model.ios;

import com.google.gson.annotations.SerializedName;

/**
 * iPhone icons, by iOS icon use and scale; String fields only
 */
public class IPhoneIcon {
	/**
	 * An @ cannot appear in a Java identifier, so every field needs a SerializedName.
	 */
	@SerializedName("app@2x")
	private String app2x;
	@SerializedName("app@3x")
	private String app3x;
	@SerializedName("spotlight@2x")
	private String spotlight2x;
	@SerializedName("spotlight@3x")
	private String spotlight3x;
	@SerializedName("settings@2x")
	private String settings2x;
	@SerializedName("settings@3x")
	private String settings3x;
	@SerializedName("notification@2x")
	private String notification2x;
	@SerializedName("notification@3x")
	private String notification3x;
}

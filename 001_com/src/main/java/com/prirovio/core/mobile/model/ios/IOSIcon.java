package com.prirovio.core.mobile.model.ios;

import com.google.gson.annotations.SerializedName;

/**
 * iOS 图标 (icons.ios 节点)
 */
public class IOSIcon {
	/** App Store 图标, 旧版 manifest 中的键为 auto */
	@SerializedName(value = "appstore", alternate = { "auto" })
	private String auto;
	/** "true"/"false" */
	private String prerendered;
	private IPhoneIcon iphone;
	private IPadIcon ipad;

	public String getAuto() { return auto; }
	public String getPrerendered() { return prerendered; }
	public void setPrerendered(String prerendered) { this.prerendered = prerendered; }
	public IPhoneIcon getIphone() { return iphone; }
	public IPadIcon getIpad() { return ipad; }
}

package com.prirovio.core.mobile.model.ios;

import com.google.gson.annotations.SerializedName;

/**
 * iOS icons (icons.ios node)
 */
public class IOSIcon {
	/** App Store icon; older manifests use the key auto */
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

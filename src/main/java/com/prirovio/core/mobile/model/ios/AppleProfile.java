/*
 * Carries the iOS app id, password, mobileprovision and p12 entries and the target devices, each
 * with a getter and setter so callers can fill or replace them.
 */
package com.prirovio.core.mobile.model.ios;

/**
 * iOS package settings (plus.distribute.apple node)
 */
public class AppleProfile {
	private String appid;
	private String password;
	private String mobileprovision;
	private String p12;
	/** iphone, ipad or universal */
	private String devices;

	public String getAppid() { return appid; }
	public void setAppid(String appid) { this.appid = appid; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getMobileprovision() { return mobileprovision; }
	public void setMobileprovision(String mobileprovision) { this.mobileprovision = mobileprovision; }
	public String getP12() { return p12; }
	public void setP12(String p12) { this.p12 = p12; }
	/**
	 * Returns the raw string; nothing here checks it against the three values, and it is null when
	 * unset.
	 */
	public String getDevices() { return devices; }
	public void setDevices(String devices) { this.devices = devices; }
}

/*
 * Mirrors the permissions node with one field per module key. Modules with varying settings are
 * typed Object, so Gson fills them with whatever structure the JSON holds, such as a map for a
 * JSON object. NativeUI, Navigator and Webview use empty classes, so only whether their key is
 * present matters.
 */
package com.prirovio.core.mobile.model.permission;

import com.google.gson.annotations.SerializedName;

/**
 * Module permissions (manifest permissions node); the key is the module name, the value its
 * settings (e.g. {"description": ...}), null when not selected
 */
public class Permission {
	/**
	 * The capitalised JSON keys differ from the Java field names, so every field carries a
	 * SerializedName.
	 */
	@SerializedName("Push")
	private Object push;
	@SerializedName("OAuth")
	private Object oAuth;
	@SerializedName("Maps")
	private Object maps;
	@SerializedName("Payment")
	private Object payment;
	@SerializedName("Share")
	private Object share;
	@SerializedName("Speech")
	private Object speech;
	@SerializedName("Statistic")
	private Object statistic;
	@SerializedName("UI")
	private Object ui;
	@SerializedName("NativeUI")
	private NativeUI nativeUI;
	@SerializedName("Navigator")
	private Navigator navigator;
	@SerializedName("Webview")
	private Webview webview;

	public Object getPush() { return push; }
	public Object getOAuth() { return oAuth; }
	public Object getMaps() { return maps; }
	public Object getPayment() { return payment; }
	public Object getShare() { return share; }
	public Object getSpeech() { return speech; }
	public Object getStatistic() { return statistic; }
	public Object getUi() { return ui; }
	public NativeUI getNativeUI() { return nativeUI; }
	public Navigator getNavigator() { return navigator; }
	public Webview getWebview() { return webview; }
}

package com.prirovio.core.mobile.model.ios;

/**
 * iOS 启动图 (splashscreen.ios 节点)
 */
public class IOSSplashScreen {
	private IPhoneSplashScreen iphone;
	private IPadSplashScreen ipad;

	public IPhoneSplashScreen getIphone() { return iphone; }
	public IPadSplashScreen getIpad() { return ipad; }
}

package com.prirovio.core.mobile.model;

import com.prirovio.core.mobile.model.android.AndroidSplashScreen;
import com.prirovio.core.mobile.model.ios.IOSSplashScreen;

/**
 * 启动图 (plus.distribute.splashscreen 节点)
 */
public class SplashScreen {
	private IOSSplashScreen ios;
	private AndroidSplashScreen android;

	public IOSSplashScreen getIos() { return ios; }
	public AndroidSplashScreen getAndroid() { return android; }
}

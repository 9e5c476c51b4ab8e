package com.prirovio.core;

/**
 * Target platform of a run on a device
 */
public enum Platform {
	ANDROID, IPHONE, IPAD, IOS_SIMULATOR, WINDOWPHONE
}

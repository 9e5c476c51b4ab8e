package com.prirovio.core;

/**
 * 真机运行的目标平台
 */
public enum Platform {
	ANDROID, IPHONE, IPAD, IOS_SIMULATOR, WINDOWPHONE
}

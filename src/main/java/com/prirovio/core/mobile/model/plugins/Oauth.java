package com.prirovio.core.mobile.model.plugins;

/**
 * Login authentication SDKs (plugins.oauth node)
 */
public class Oauth {
	private Weixin weixin;
	private QQ qq;
	private Sina sina;
}

package com.prirovio.core.mobile.model.plugins;

/**
 * Payment SDKs (plugins.payment node)
 */
public class Payment {
	private Weixin weixin;
}

package com.prirovio.core.mobile.model.plugins;

/**
 * 支付 SDK (plugins.payment 节点)
 */
public class Payment {
	private Weixin weixin;
}

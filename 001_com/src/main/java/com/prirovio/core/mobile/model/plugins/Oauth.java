package com.prirovio.core.mobile.model.plugins;

/**
 * 登录鉴权 SDK (plugins.oauth 节点)
 */
public class Oauth {
	private Weixin weixin;
	private QQ qq;
	private Sina sina;
}

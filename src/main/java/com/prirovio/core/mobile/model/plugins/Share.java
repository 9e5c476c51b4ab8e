/*
 * Holds one credential node per share service; every field has a setter, so callers can add or
 * drop a service, and absent keys stay null.
 */
package com.prirovio.core.mobile.model.plugins;

/**
 * Share SDKs (plugins.share node)
 */
public class Share {
	private Sina sina;
	private Tencent tencent;
	private Weixin weixin;
	private QQ qq;

	public Sina getSina() { return sina; }
	public void setSina(Sina sina) { this.sina = sina; }
	public Tencent getTencent() { return tencent; }
	public void setTencent(Tencent tencent) { this.tencent = tencent; }
	public Weixin getWeixin() { return weixin; }
	public void setWeixin(Weixin weixin) { this.weixin = weixin; }
	public QQ getQq() { return qq; }
	public void setQq(QQ qq) { this.qq = qq; }
}

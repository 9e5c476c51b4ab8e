package com.prirovio.core.mobile.model.plugins;

/**
 * 第三方 SDK 配置 (plus.distribute.plugins 节点)
 */
public class Plugins {
	private Push push;
	/** setDefaultValues 读写的节点为 map (校验结果的键写作 maps) */
	private Maps map;
	private Oauth oauth;
	private Payment payment;
	private Share share;
	private Speech speech;
	private Statics statics;

	public Push getPush() { return push; }
	public void setPush(Push push) { this.push = push; }
	public Maps getMap() { return map; }
	public void setMap(Maps map) { this.map = map; }
	public Oauth getOauth() { return oauth; }
	public Payment getPayment() { return payment; }
	public Share getShare() { return share; }
	public void setShare(Share share) { this.share = share; }
	public Speech getSpeech() { return speech; }
	public void setSpeech(Speech speech) { this.speech = speech; }
	public Statics getStatics() { return statics; }
	public void setStatics(Statics statics) { this.statics = statics; }
}

package com.prirovio.core.mobile.model.plugins;

/**
 * Third-party SDK settings (plus.distribute.plugins node)
 */
public class Plugins {
	private Push push;
	/** setDefaultValues reads and writes this node as map (validation results use the key maps) */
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

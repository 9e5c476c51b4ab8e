package com.prirovio.core.mobile.model.plugins;

/**
 * 统计 SDK (plugins.statics 节点)
 */
public class Statics {
	private String description;
	private Umeng umeng;

	/** 友盟统计 */
	public static class Umeng {
	}

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Umeng getUmeng() { return umeng; }
}

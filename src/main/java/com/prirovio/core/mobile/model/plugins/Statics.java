/*
 * Holds the statistics node: a description plus a Umeng node whose empty class records only
 * whether the key was present.
 */
package com.prirovio.core.mobile.model.plugins;

/**
 * Statistics SDKs (plugins.statics node)
 */
public class Statics {
	private String description;
	private Umeng umeng;

	/** Umeng statistics */
	public static class Umeng {
	}

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Umeng getUmeng() { return umeng; }
}

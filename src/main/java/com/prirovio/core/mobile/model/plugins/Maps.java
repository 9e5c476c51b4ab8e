package com.prirovio.core.mobile.model.plugins;

/**
 * Map SDKs; only one map service can be selected
 */
public class Maps {
	private String description;
	private Baidu baidumap;

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Baidu getBaidumap() { return baidumap; }
}

package com.prirovio.core.mobile.model.plugins;

/**
 * 地图 SDK; 只能选择一个地图服务
 */
public class Maps {
	private String description;
	private Baidu baidumap;

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Baidu getBaidumap() { return baidumap; }
}

package com.prirovio.core.mobile.model.plugins;

/**
 * 推送消息图标, 按屏幕密度; 只含 String 字段
 */
public class IGexinPushICon {
	private String ldpi;
	private String mdpi;
	private String hdpi;
	private String xhdpi;
	private String xxhdpi;
	private String xxxhdpi;
}

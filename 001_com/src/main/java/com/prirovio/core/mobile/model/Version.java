package com.prirovio.core.mobile.model;

/**
 * 应用版本 (manifest version 节点); code 须为整数
 */
public class Version {
	private String name;
	private String code;

	public String getName() { return name; }
	public String getCode() { return code; }
}

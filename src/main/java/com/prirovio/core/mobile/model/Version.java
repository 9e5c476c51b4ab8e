package com.prirovio.core.mobile.model;

/**
 * App version (manifest version node); code must be an integer
 */
public class Version {
	private String name;
	private String code;

	public String getName() { return name; }
	public String getCode() { return code; }
}

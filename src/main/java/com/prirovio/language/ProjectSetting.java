package com.prirovio.language;

/**
 * The part of the project settings setting.json that is read and written
 */
public class ProjectSetting {
	public String[] libraries;
}

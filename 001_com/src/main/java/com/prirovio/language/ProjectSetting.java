package com.prirovio.language;

/**
 * 项目设置 setting.json 中读写的部分
 */
public class ProjectSetting {
	public String[] libraries;
}

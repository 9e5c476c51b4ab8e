package com.talralin.editor.js.contentassist.model;

/**
 * 平台支持信息。平台为 "url" 时，版本字段存放帮助链接。
 */
public class UserAgentElement
{
	private String platform;
	private String version;

	public String getPlatform()
	{
		return platform;
	}

	public void setPlatform(String platform)
	{
		this.platform = platform;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}
}

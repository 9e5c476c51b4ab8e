package com.talralin.editor.js.contentassist.model;

/**
 * Platform support info. When the platform is "url", the version field holds a help link.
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

package com.talralin.editor.js.contentassist.model;

/**
 * 参数或属性的一个可选值。
 */
public class ValueElement
{
	private String name;
	private String description;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}

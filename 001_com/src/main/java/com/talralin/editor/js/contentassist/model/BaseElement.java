package com.talralin.editor.js.contentassist.model;

/**
 * 带名称与说明的模型元素。
 */
public class BaseElement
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

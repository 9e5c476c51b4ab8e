package com.talralin.editor.js.contentassist.model;

/**
 * 类型（组件）可触发的事件。
 */
public class EventElement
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

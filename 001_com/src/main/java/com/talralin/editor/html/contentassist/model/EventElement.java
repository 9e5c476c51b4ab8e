package com.talralin.editor.html.contentassist.model;

/**
 * 事件。element 为所属标签，空表示全局事件。
 */
public class EventElement extends BaseElement
{
	private String type;
	private String element;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getElement()
	{
		return element;
	}

	public void setElement(String element)
	{
		this.element = element;
	}
}

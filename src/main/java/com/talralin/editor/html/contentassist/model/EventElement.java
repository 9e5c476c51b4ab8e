package com.talralin.editor.html.contentassist.model;

/**
 * Event. element is the owning tag, empty for a global event.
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

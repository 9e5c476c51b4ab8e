package com.talralin.editor.html.contentassist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag. attributes and events hold names only; the details are in the attribute and event indexes.
 * deprecated being "true" marks a project component.
 */
public class ElementElement extends BaseElement
{
	private String relatedClass;
	private String example;
	private String deprecated;
	private List<String> attributes = new ArrayList<String>();
	private List<String> events = new ArrayList<String>();

	public String getRelatedClass()
	{
		return relatedClass;
	}

	public void setRelatedClass(String relatedClass)
	{
		this.relatedClass = relatedClass;
	}

	public String getExample()
	{
		return example;
	}

	public void setExample(String example)
	{
		this.example = example;
	}

	public void setDeprecated(String deprecated)
	{
		this.deprecated = deprecated;
	}

	public void addAttribute(String attribute)
	{
		attributes.add(attribute);
	}

	public List<String> getAttributes()
	{
		return attributes;
	}

	public void addEvent(String event)
	{
		events.add(event);
	}

	public List<String> getEvents()
	{
		return events;
	}
}

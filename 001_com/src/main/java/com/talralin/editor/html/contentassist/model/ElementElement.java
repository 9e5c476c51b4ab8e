package com.talralin.editor.html.contentassist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签。attributes、events 只记名称，详情在属性、事件索引中。deprecated 为 "true" 时表示项目组件。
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

package com.talralin.editor.js.contentassist.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 类型：属性（按名称唯一）、父类型、构造函数、事件等。写入索引（kryo）。
 */
public class TypeElement extends BaseElement
{
	private boolean isInternal;
	private boolean isDeprecated;
	private List<String> parentTypes = new ArrayList<String>();
	private Map<String, PropertyElement> properties = new LinkedHashMap<String, PropertyElement>();
	private List<FunctionElement> constructors = new ArrayList<FunctionElement>();
	private List<EventElement> events = new ArrayList<EventElement>();
	private List<UserAgentElement> userAgents = new ArrayList<UserAgentElement>();
	private List<String> examples = new ArrayList<String>();

	public TypeElement()
	{
	}

	public boolean isInternal()
	{
		return isInternal;
	}

	public void setIsInternal(boolean value)
	{
		isInternal = value;
	}

	public boolean isDeprecated()
	{
		return isDeprecated;
	}

	public void setIsDeprecated(boolean value)
	{
		isDeprecated = value;
	}

	public void addParentType(String type)
	{
		if (type != null && !parentTypes.contains(type))
		{
			parentTypes.add(type);
		}
	}

	public List<String> getParentTypes()
	{
		return parentTypes;
	}

	/**
	 * 加入属性并记下所属类型；同名属性替换旧的。
	 */
	public void addProperty(PropertyElement property)
	{
		if (property == null)
		{
			return;
		}
		property.setOwningType(getName());
		properties.put(property.getName(), property);
	}

	public PropertyElement getProperty(String name)
	{
		return properties.get(name);
	}

	public List<PropertyElement> getProperties()
	{
		return new ArrayList<PropertyElement>(properties.values());
	}

	public boolean hasProperties()
	{
		return !properties.isEmpty();
	}

	/**
	 * 以给定列表替换全部属性。
	 */
	public void setAllPropertys(List<PropertyElement> list)
	{
		properties.clear();
		for (PropertyElement property : list)
		{
			addProperty(property);
		}
	}

	public List<FunctionElement> getConstructors()
	{
		return constructors;
	}

	public List<EventElement> getEvents()
	{
		return events;
	}

	public List<UserAgentElement> getUserAgents()
	{
		return userAgents;
	}

	public List<String> getExamples()
	{
		return examples;
	}
}

package com.talralin.editor.js.inferencing;

import com.talralin.editor.js.parsing.ast.JSNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 符号表中的一个符号（或对象）：赋给它的值节点、它的属性，以及推断出的类型名。
 */
public class JSPropertyCollection
{
	private String name;
	private List<JSNode> values = new ArrayList<JSNode>();
	private Map<String, JSPropertyCollection> properties = new LinkedHashMap<String, JSPropertyCollection>();
	private List<String> types = new ArrayList<String>();
	private boolean visited;

	public JSPropertyCollection()
	{
	}

	public JSPropertyCollection(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void addValue(JSNode value)
	{
		if (value != null && !values.contains(value))
		{
			values.add(value);
		}
	}

	public List<JSNode> getValues()
	{
		return values;
	}

	public JSPropertyCollection getProperty(String name)
	{
		return properties.get(name);
	}

	public Collection<String> getPropertyNames()
	{
		return properties.keySet();
	}

	public boolean hasProperties()
	{
		return !properties.isEmpty();
	}

	public boolean hasProperty(String name)
	{
		return properties.containsKey(name);
	}

	public void addType(String type)
	{
		if (type != null && !types.contains(type))
		{
			types.add(type);
		}
	}

	/**
	 * 已推断出的类型名。
	 */
	public List<String> getTypes()
	{
		return types;
	}

	public void clearTypes()
	{
		types.clear();
	}

	public void setVisited(boolean visited)
	{
		this.visited = visited;
	}

	/**
	 * 推断中是否已访问过（防止递归）。
	 */
	public boolean isVisited()
	{
		return visited;
	}

	/**
	 * 取属性 name，没有时建立。
	 */
	public JSPropertyCollection getOrCreateProperty(String name)
	{
		JSPropertyCollection property = properties.get(name);
		if (property == null)
		{
			property = new JSPropertyCollection(name);
			properties.put(name, property);
		}
		return property;
	}
}

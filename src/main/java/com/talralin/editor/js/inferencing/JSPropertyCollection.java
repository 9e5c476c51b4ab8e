package com.talralin.editor.js.inferencing;

import com.talralin.editor.js.parsing.ast.JSNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A symbol (or object) in the symbol table: the value nodes assigned to it, its properties and its
 * inferred type names.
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
	 * The type names inferred so far.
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
	 * Whether inference has already visited it (guards against recursion).
	 */
	public boolean isVisited()
	{
		return visited;
	}

	/**
	 * Gets property name, creating it when absent.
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

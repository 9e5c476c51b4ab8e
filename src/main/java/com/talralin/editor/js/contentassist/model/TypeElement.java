/*
 * Holds the indexed model of one type: deprecation and internal flags, parent type names,
 * properties keyed by name, and lists of constructors, events, user agents and examples. Because
 * addProperty stamps each property with the type's name at the moment it is added, set the name
 * before adding properties.
 */
package com.talralin.editor.js.contentassist.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A type: properties (unique by name), parent types, constructors, events and so on. Written to the
 * index (kryo).
 */
public class TypeElement extends BaseElement
{
	private boolean isInternal;
	private boolean isDeprecated;
	private List<String> parentTypes = new ArrayList<String>();
	/**
	 * Keyed by property name; as a LinkedHashMap, replacing a name keeps that name's first
	 * insertion position.
	 */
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
		// Null and already-present names are ignored, so parent order is first-seen order.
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
	 * Adds the property and records its owning type; a property of the same name replaces the old
	 * one.
	 */
	public void addProperty(PropertyElement property)
	{
		if (property == null)
		{
			return;
		}
		// Read once here, so renaming the type later leaves already-added properties pointing at
		// the old name.
		property.setOwningType(getName());
		properties.put(property.getName(), property);
	}

	public PropertyElement getProperty(String name)
	{
		return properties.get(name);
	}

	public List<PropertyElement> getProperties()
	{
		// A fresh copy, unlike the other list getters, which hand out the live lists.
		return new ArrayList<PropertyElement>(properties.values());
	}

	public boolean hasProperties()
	{
		return !properties.isEmpty();
	}

	/**
	 * Replaces all properties with the given list.
	 */
	public void setAllPropertys(List<PropertyElement> list)
	{
		properties.clear();
		// list must be non-null; null entries are skipped by addProperty, and duplicate names keep
		// the last one.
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

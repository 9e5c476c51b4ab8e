/*
 * Parameter element with a usage string, a list of type names kept unique by addType, and a list
 * of values appended without checks. The getters return the live lists.
 */
package com.talralin.editor.js.contentassist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Function parameter. usage is a Usage name (required, optional, …).
 */
public class ParameterElement extends BaseElement
{
	private String usage;
	private List<String> types = new ArrayList<String>();
	private List<ValueElement> values = new ArrayList<ValueElement>();

	public String getUsage()
	{
		return usage;
	}

	public void setUsage(String usage)
	{
		this.usage = usage;
	}

	public void addType(String type)
	{
		// contains uses equals, so "String" and "string" stay as two separate entries.
		if (!types.contains(type))
		{
			types.add(type);
		}
	}

	public List<String> getTypes()
	{
		return types;
	}

	public void addValue(ValueElement value)
	{
		values.add(value);
	}

	public List<ValueElement> getValues()
	{
		return values;
	}
}

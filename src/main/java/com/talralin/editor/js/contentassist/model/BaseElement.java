/*
 * Holds the name and description that every element shares; both start as null and are stored
 * exactly as given, with no checks.
 */
package com.talralin.editor.js.contentassist.model;

/**
 * Model element with a name and a description.
 */
public class BaseElement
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

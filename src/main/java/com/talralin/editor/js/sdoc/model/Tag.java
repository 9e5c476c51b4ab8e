package com.talralin.editor.js.sdoc.model;

import java.util.List;

/**
 * A tag (@xxx) in a doc comment: type (the type name in {...}), name (of @param/@property/@alias),
 * usage and description text.
 */
public class Tag
{
	private TagType type;
	private List<Type> types;
	private String name;
	private Usage usage;
	private String text;

	public Tag(TagType type, List<Type> types, String name, Usage usage, String text)
	{
		this.type = type;
		this.types = types;
		this.name = name;
		this.usage = usage;
		this.text = text;
	}

	public TagType getType()
	{
		return type;
	}

	public List<Type> getTypes()
	{
		return types;
	}

	public String getName()
	{
		return name;
	}

	public Usage getUsage()
	{
		return usage;
	}

	public String getText()
	{
		return text;
	}
}

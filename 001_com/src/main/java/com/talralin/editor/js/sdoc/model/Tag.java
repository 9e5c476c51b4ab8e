package com.talralin.editor.js.sdoc.model;

import java.util.List;

/**
 * 文档注释中的一个标签（@xxx）：类型（{...} 中的类型名）、名称（@param/@property/@alias 的名称）、用法与说明文字。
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

package com.talralin.editor.js.sdoc.model;

/**
 * 文档注释中的一个标签（@xxx）。
 */
public class Tag
{
	private TagType type;

	public Tag(TagType type)
	{
		this.type = type;
	}

	public TagType getType()
	{
		return type;
	}
}

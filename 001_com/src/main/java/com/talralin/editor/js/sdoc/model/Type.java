package com.talralin.editor.js.sdoc.model;

/**
 * 文档注释中的类型名。
 */
public class Type
{
	private String name;

	public Type(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}

package com.talralin.editor.js.sdoc.model;

/**
 * A type name in a doc comment.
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

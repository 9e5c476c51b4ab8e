package com.talralin.editor.js.sdoc.model;

import java.util.List;

/**
 * @extends 标签：父类型列表。
 */
public class ExtendsTag extends Tag
{
	private List<Type> types;

	public ExtendsTag(List<Type> types)
	{
		super(TagType.EXTENDS);
		this.types = types;
	}

	public List<Type> getTypes()
	{
		return types;
	}
}

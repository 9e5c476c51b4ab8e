package com.talralin.editor.js.sdoc.model;

import java.util.List;

/**
 * @extends 标签：父类型列表。
 */
public class ExtendsTag extends Tag
{
	public ExtendsTag(List<Type> types)
	{
		super(TagType.EXTENDS, types, null, Usage.UNKNOWN, ""); //$NON-NLS-1$
	}
}

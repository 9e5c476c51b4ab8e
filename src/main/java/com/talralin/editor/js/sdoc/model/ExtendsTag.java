package com.talralin.editor.js.sdoc.model;

import java.util.List;

/**
 * The @extends tag: a list of parent types.
 */
public class ExtendsTag extends Tag
{
	public ExtendsTag(List<Type> types)
	{
		super(TagType.EXTENDS, types, null, Usage.UNKNOWN, ""); //$NON-NLS-1$
	}
}

package com.talralin.editor.js.inferencing;

import java.util.List;

/**
 * Tells whether an expected type calls for CSS content: a style declaration (CSSStyleDeclaration)
 * or a selector string (SelectorString, CSSSelector).
 */
public class JSTypeMapper
{
	private static final JSTypeMapper INSTANCE = new JSTypeMapper();

	public static JSTypeMapper getInstance()
	{
		return INSTANCE;
	}

	public boolean isCSSObject(List<String> types)
	{
		return types.contains("CSSStyleDeclaration"); //$NON-NLS-1$
	}

	public boolean isCSSSelector(List<String> types)
	{
		return types.contains("SelectorString") || types.contains("CSSSelector"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

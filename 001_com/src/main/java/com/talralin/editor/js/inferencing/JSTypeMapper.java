package com.talralin.editor.js.inferencing;

import java.util.List;

/**
 * 判断期望类型是否要求 CSS 内容：样式声明（CSSStyleDeclaration）或选择器字符串（SelectorString、CSSSelector）。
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

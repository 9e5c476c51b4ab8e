package com.talralin.editor.html.parsing;

/**
 * Small HTML helpers.
 */
public class HTMLUtils
{
	/**
	 * Whether the attribute's value is a CSS declaration (the style attribute).
	 */
	public static boolean isCSSAttribute(String attrName)
	{
		return "style".equalsIgnoreCase(attrName);
	}
}

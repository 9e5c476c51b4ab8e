package com.talralin.editor.html.parsing;

/**
 * HTML 相关的小工具。
 */
public class HTMLUtils
{
	/**
	 * 属性值是否为 CSS 声明（style 属性）。
	 */
	public static boolean isCSSAttribute(String attrName)
	{
		return "style".equalsIgnoreCase(attrName);
	}
}

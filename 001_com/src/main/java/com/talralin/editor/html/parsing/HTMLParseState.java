package com.talralin.editor.html.parsing;

import com.talralin.parsing.ParseState;

/**
 * HTML 解析输入。默认解析 script、style 中的嵌套语言。
 */
public class HTMLParseState extends ParseState
{
	private boolean fParseNestedLanguage = true;

	public HTMLParseState(String source)
	{
		super(source);
	}

	public HTMLParseState(String source, int startingOffset)
	{
		super(source, startingOffset);
	}

	public void setParseNestedLanguage(boolean parseNestedLanguage)
	{
		fParseNestedLanguage = parseNestedLanguage;
	}

	public boolean isParseNestedLanguage()
	{
		return fParseNestedLanguage;
	}
}

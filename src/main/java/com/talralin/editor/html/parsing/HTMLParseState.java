package com.talralin.editor.html.parsing;

import com.talralin.parsing.ParseState;

/**
 * HTML parse input. By default the nested languages in script and style are parsed.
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

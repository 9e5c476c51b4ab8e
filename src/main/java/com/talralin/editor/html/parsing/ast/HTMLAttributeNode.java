package com.talralin.editor.html.parsing.ast;

import com.talralin.parsing.ast.IParseNodeAttribute;
import com.talralin.parsing.lexer.IRange;

/**
 * Element attribute. The value excludes the quotes, the value range includes them; without a value
 * the value is "" and the value range is an empty range after the name.
 */
public class HTMLAttributeNode implements IParseNodeAttribute
{
	private final String fName;
	private final String fValue;
	private final IRange fValueRange;

	public HTMLAttributeNode(String name, String value, IRange valueRange)
	{
		fName = name;
		fValue = value;
		fValueRange = valueRange;
	}

	public String getName()
	{
		return fName;
	}

	public String getValue()
	{
		return fValue;
	}

	public IRange getValueRange()
	{
		return fValueRange;
	}
}

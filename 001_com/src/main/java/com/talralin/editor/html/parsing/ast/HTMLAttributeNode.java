package com.talralin.editor.html.parsing.ast;

import com.talralin.parsing.ast.IParseNodeAttribute;
import com.talralin.parsing.lexer.IRange;

/**
 * 元素属性。值不含引号，值区间含引号；没有值时值为 ""，值区间为名称之后的空区间。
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

package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * A leaf node whose text comes from the token.
 */
public abstract class JSPrimitiveNode extends JSNode
{
	private String fText;

	public JSPrimitiveNode(Symbol symbol, short type)
	{
		fText = String.valueOf(symbol.value);
		setLocation(symbol.getStart(), symbol.getEnd());
		setNodeType(type);
	}

	@Override
	public String getText()
	{
		return fText;
	}

	@Override
	public String toString()
	{
		return fText;
	}
}

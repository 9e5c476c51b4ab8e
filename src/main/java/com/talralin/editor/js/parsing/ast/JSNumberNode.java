/*
 * Keeps the number token's text as a string, with no numeric parsing; accept routes it to the
 * walker's JSNumberNode visit.
 */
package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * A number literal.
 */
public class JSNumberNode extends JSPrimitiveNode
{
	public JSNumberNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.NUMBER);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * An identifier whose text is the token's value (can also be built with a position-less new
 * Symbol("name")).
 */
public class JSIdentifierNode extends JSPrimitiveNode
{
	public JSIdentifierNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.IDENTIFIER);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

/*
 * Leaf for the null token; JSPrimitiveNode takes its text and offsets from the symbol.
 */
package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * The null literal.
 */
public class JSNullNode extends JSPrimitiveNode
{
	public JSNullNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.NULL);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

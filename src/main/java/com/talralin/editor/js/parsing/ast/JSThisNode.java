/*
 * Leaf for this, typed THIS; its text and offsets come from the token through JSPrimitiveNode.
 */
package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * The this keyword.
 */
public class JSThisNode extends JSPrimitiveNode
{
	public JSThisNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.THIS);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

/*
 * Leaf for the true token, with type TRUE set through JSPrimitiveNode and the token's text kept.
 */
package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * The true literal.
 */
public class JSTrueNode extends JSPrimitiveNode
{
	public JSTrueNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.TRUE);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

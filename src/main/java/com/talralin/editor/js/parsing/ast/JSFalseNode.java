/*
 * Node for the false literal; it wraps the parser token under the FALSE node type.
 */
package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * The false literal.
 */
public class JSFalseNode extends JSPrimitiveNode
{
	public JSFalseNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.FALSE);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

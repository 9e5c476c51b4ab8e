package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * A comment, as a child of the root node (placed among the statements by position), for folding.
 */
public class JSCommentNode extends JSPrimitiveNode
{
	public JSCommentNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.COMMENT);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

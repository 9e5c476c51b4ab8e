package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * 数字字面量。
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

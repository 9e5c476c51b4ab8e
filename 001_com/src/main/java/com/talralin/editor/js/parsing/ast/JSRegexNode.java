package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * 正则表达式字面量。
 */
public class JSRegexNode extends JSPrimitiveNode
{
	public JSRegexNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.REGEX);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

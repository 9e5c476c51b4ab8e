package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * JSX 元素（setEnableJsx(true) 时），只保留原文，不再细分。
 */
public class JSJsxNode extends JSPrimitiveNode
{
	public JSJsxNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.JSX);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

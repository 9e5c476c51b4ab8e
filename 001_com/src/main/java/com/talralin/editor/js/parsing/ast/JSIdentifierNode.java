package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * 标识符，文本为记号的 value（也可用无位置的 new Symbol("name") 构造）。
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

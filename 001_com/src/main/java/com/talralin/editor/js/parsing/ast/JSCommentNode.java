package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * 注释，作为根节点的子节点（按位置排在语句之间），供折叠使用。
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

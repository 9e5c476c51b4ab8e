package com.talralin.editor.js.parsing.ast;

/**
 * 展开元素 ...expr（数组、调用参数、对象字面量、剩余参数）。
 */
public class JSSpreadElementNode extends JSNode
{
	public JSSpreadElementNode(JSNode expression)
	{
		super(JSNodeTypes.SPREAD, expression);
	}

	@Override
	public String toString()
	{
		return "..." + getChild(0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

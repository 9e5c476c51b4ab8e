package com.talralin.editor.js.parsing.ast;

/**
 * for (init; condition; advance) 语句，缺省部分为 JSEmptyNode。
 */
public class JSForNode extends JSNode
{
	public JSForNode(JSNode initializer, JSNode condition, JSNode advance, JSNode body)
	{
		super(JSNodeTypes.FOR, initializer, condition, advance, body);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

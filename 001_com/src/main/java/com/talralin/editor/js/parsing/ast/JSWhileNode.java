package com.talralin.editor.js.parsing.ast;

/**
 * while 语句：条件、循环体。
 */
public class JSWhileNode extends JSNode
{
	public JSWhileNode(JSNode condition, JSNode body)
	{
		super(JSNodeTypes.WHILE, condition, body);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

/**
 * A do statement: body and condition.
 */
public class JSDoNode extends JSNode
{
	public JSDoNode(JSNode body, JSNode condition)
	{
		super(JSNodeTypes.DO, body, condition);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

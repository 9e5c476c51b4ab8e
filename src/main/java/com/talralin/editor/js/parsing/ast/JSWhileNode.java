package com.talralin.editor.js.parsing.ast;

/**
 * A while statement: condition and body.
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

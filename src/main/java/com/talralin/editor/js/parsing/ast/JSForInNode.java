package com.talralin.editor.js.parsing.ast;

/**
 * A for (x in o) / for (x of o) statement: left side, iterated expression and body.
 */
public class JSForInNode extends JSNode
{
	public JSForInNode(JSNode initializer, JSNode expression, JSNode body, short type)
	{
		super(type, initializer, expression, body);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

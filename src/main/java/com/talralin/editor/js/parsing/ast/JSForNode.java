package com.talralin.editor.js.parsing.ast;

/**
 * A for (init; condition; advance) statement; omitted parts are JSEmptyNode.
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

/*
 * Comma expression node whose children are the operand expressions, printed comma-separated
 * starting from child 0.
 */
package com.talralin.editor.js.parsing.ast;

/**
 * A comma expression.
 */
public class JSCommaNode extends JSNode
{
	public JSCommaNode(JSNode... expressions)
	{
		super(JSNodeTypes.COMMA, expressions);
	}

	@Override
	public String toString()
	{
		return join(", ", 0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

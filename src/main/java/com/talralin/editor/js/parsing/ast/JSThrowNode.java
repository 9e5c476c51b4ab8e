/*
 * Keeps the thrown expression as the only child, printed after throw and a space; the node's range
 * spans that child.
 */
package com.talralin.editor.js.parsing.ast;

/**
 * A throw statement.
 */
public class JSThrowNode extends JSNode
{
	public JSThrowNode(JSNode expression)
	{
		super(JSNodeTypes.THROW, expression);
	}

	@Override
	public String toString()
	{
		return "throw " + getChild(0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

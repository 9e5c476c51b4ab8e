/*
 * Conditional expression node whose three children are the test, the true case and the false case,
 * in that order.
 */
package com.talralin.editor.js.parsing.ast;

/**
 * A conditional expression test ? a : b.
 */
public class JSConditionalNode extends JSNode
{
	public JSConditionalNode(JSNode test, JSNode trueCase, JSNode falseCase)
	{
		super(JSNodeTypes.CONDITIONAL, test, trueCase, falseCase);
	}

	@Override
	public String toString()
	{
		// Children x, y and z print as x ? y : z.
		return getChild(0) + " ? " + getChild(1) + " : " + getChild(2);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

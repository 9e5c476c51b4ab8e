package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * A binary operation whose result is a boolean (or one of the operands): comparison, equality, in,
 * instanceof, &&, ||, ??.
 */
public class JSBinaryBooleanOperatorNode extends JSBinaryOperatorNode
{
	public JSBinaryBooleanOperatorNode(JSNode left, Symbol operator, JSNode right, short type)
	{
		super(left, operator, right);
		setNodeType(type);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

/*
 * Arithmetic or bitwise binary node that keeps the parent's operand children and operator token.
 */
package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * Arithmetic and bitwise operators: + - * / % ** << >> >>> & | ^.
 */
public class JSBinaryArithmeticOperatorNode extends JSBinaryOperatorNode
{
	public JSBinaryArithmeticOperatorNode(JSNode left, Symbol operator, JSNode right, short type)
	{
		super(left, operator, right);
		// Replaces the type 0 that the parent constructor sets.
		setNodeType(type);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

import com.talralin.parsing.ast.IParseNode;

/**
 * Common part of binary operations: the children are the left and right operands; the operator
 * token is kept separately (its value is the operator text).
 */
public class JSBinaryOperatorNode extends JSNode
{
	private Symbol fOperator;

	public JSBinaryOperatorNode(JSNode left, Symbol operator, JSNode right)
	{
		super((short) 0, left, right);
		fOperator = operator;
	}

	public Symbol getOperator()
	{
		return fOperator;
	}

	public IParseNode getLeftHandSide()
	{
		return getChild(0);
	}

	public IParseNode getRightHandSide()
	{
		return getLastChild();
	}

	@Override
	public String toString()
	{
		return getChild(0) + " " + fOperator.value + " " + getChild(1);
	}
}

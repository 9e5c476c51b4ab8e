package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

import com.talralin.parsing.ast.IParseNode;

/**
 * 二元运算的公共部分：子节点为左、右操作数，运算符记号单独保存（value 为运算符文本）。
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

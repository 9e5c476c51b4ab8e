package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

import com.talralin.parsing.ast.IParseNode;

/**
 * 前缀一元运算（typeof 的节点类型为 56），子节点 0 为操作数。
 */
public class JSPreUnaryOperatorNode extends JSNode
{
	private Symbol fOperator;

	public JSPreUnaryOperatorNode(Symbol operator, JSNode expression, short type)
	{
		super(type, expression);
		fOperator = operator;
	}

	public Symbol getOperator()
	{
		return fOperator;
	}

	public IParseNode getExpression()
	{
		return getChild(0);
	}

	@Override
	public String toString()
	{
		return fOperator.value + (Character.isLetter(String.valueOf(fOperator.value).charAt(0)) ? " " : "") + getChild(0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

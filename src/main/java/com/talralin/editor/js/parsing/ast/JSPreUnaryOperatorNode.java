/*
 * Pairs the operator token with one operand child; the node type comes from the caller rather than
 * being fixed here.
 */
package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

import com.talralin.parsing.ast.IParseNode;

/**
 * A prefix unary operation (node type 56 for typeof); child 0 is the operand.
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
		// Keyword operators start with a letter and need a separating space, giving typeof x,
		// while -x and !x run together.
		return fOperator.value + (Character.isLetter(String.valueOf(fOperator.value).charAt(0)) ? " " : "") + getChild(0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

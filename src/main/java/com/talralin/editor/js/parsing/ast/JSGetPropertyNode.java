package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * A property access a.b (also used for a?.b), node type 48; the right operand is the last child.
 */
public class JSGetPropertyNode extends JSBinaryOperatorNode
{
	public JSGetPropertyNode(JSNode lhs, Symbol dot, JSNode rhs)
	{
		super(lhs, dot, rhs);
		setNodeType(JSNodeTypes.GET_PROPERTY);
	}

	@Override
	public String toString()
	{
		return getChild(0) + String.valueOf(getOperator().value) + getChild(1);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * 属性访问 a.b（也用于 a?.b），节点类型 48；右操作数为最后一个子节点。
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

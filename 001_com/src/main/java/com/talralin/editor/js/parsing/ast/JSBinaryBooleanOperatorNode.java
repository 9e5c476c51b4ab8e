package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * 结果为布尔值（或取操作数之一）的二元运算：比较、相等、in、instanceof、&&、||、??。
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

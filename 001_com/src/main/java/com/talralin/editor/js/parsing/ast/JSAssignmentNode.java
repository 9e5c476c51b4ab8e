package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * 赋值（= 以及复合赋值），= 的节点类型为 1。
 */
public class JSAssignmentNode extends JSBinaryOperatorNode
{
	public JSAssignmentNode(JSNode left, Symbol operator, JSNode right, short type)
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

package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * An assignment (= and compound assignments); node type 1 for =.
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

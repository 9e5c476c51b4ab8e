/*
 * Wraps one expression as its only child; getExpression and toString both read child 0, and
 * toString puts the parentheses back around its text.
 */
package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

/**
 * A parenthesized expression; its XPath name is group.
 */
public class JSGroupNode extends JSNode
{
	public JSGroupNode(JSNode expression)
	{
		super(JSNodeTypes.GROUP, expression);
	}

	public IParseNode getExpression()
	{
		return getChild(0);
	}

	@Override
	public String toString()
	{
		return "(" + getChild(0) + ")";
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

/**
 * return 语句，子节点为返回值（没有时为 JSEmptyNode）。
 */
public class JSReturnNode extends JSNode
{
	public JSReturnNode(JSNode expression)
	{
		super(JSNodeTypes.RETURN, expression);
	}

	public IParseNode getExpression()
	{
		return getChild(0);
	}

	@Override
	public String toString()
	{
		return (getChild(0) instanceof JSEmptyNode) ? "return" : "return " + getChild(0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

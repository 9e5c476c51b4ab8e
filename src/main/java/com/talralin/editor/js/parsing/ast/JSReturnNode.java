package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

/**
 * A return statement; the child is the return value (JSEmptyNode when none).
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

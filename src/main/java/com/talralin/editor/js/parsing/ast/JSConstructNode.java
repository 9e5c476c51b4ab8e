package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

/**
 * A new expression: child 0 is the constructor expression, the last child a JSArgumentsNode (empty
 * without parentheses).
 */
public class JSConstructNode extends JSNode
{
	public JSConstructNode(JSNode expression, JSArgumentsNode arguments)
	{
		super(JSNodeTypes.CONSTRUCT, expression, arguments);
	}

	public IParseNode getExpression()
	{
		return getChild(0);
	}

	public IParseNode getArguments()
	{
		return getLastChild();
	}

	@Override
	public String toString()
	{
		return "new " + getChild(0) + getChild(1);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

/**
 * A function call: child 0 is the called expression, the last child a JSArgumentsNode. Its XPath
 * name is invoke.
 */
public class JSInvokeNode extends JSNode
{
	public JSInvokeNode(JSNode expression, JSArgumentsNode arguments)
	{
		super(JSNodeTypes.INVOKE, expression, arguments);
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
		return getChild(0) + "" + getChild(1);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

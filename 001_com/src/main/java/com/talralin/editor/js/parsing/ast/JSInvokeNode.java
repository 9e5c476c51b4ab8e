package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

/**
 * 函数调用：子节点 0 为被调用的表达式，最后一个子节点为 JSArgumentsNode。XPath 名为 invoke。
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

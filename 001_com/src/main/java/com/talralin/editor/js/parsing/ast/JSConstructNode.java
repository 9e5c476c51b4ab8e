package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

/**
 * new 表达式：子节点 0 为构造函数表达式，最后一个子节点为 JSArgumentsNode（无括号时为空）。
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

package com.talralin.editor.js.parsing.ast;

/**
 * 调用的参数表，子节点即各个参数。
 */
public class JSArgumentsNode extends JSNode
{
	public JSArgumentsNode(JSNode... arguments)
	{
		super(JSNodeTypes.ARGUMENTS, arguments);
	}

	@Override
	public String toString()
	{
		return "(" + join(", ", 0) + ")";
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

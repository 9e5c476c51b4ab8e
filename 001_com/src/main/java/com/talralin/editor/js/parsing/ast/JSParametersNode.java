package com.talralin.editor.js.parsing.ast;

/**
 * 函数的形参表，子节点为标识符（或默认值、解构、剩余参数）。
 */
public class JSParametersNode extends JSNode
{
	public JSParametersNode(JSNode... parameters)
	{
		super(JSNodeTypes.PARAMETERS, parameters);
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

package com.talralin.editor.js.parsing.ast;

/**
 * 箭头函数：子节点为名称占位（JSEmptyNode）、JSParametersNode、函数体（JSStatementsNode 或表达式）。
 */
public class JSArrowFunctionNode extends JSFunctionNode
{
	public JSArrowFunctionNode(JSNode name, JSParametersNode parameters, JSNode body)
	{
		super(name, parameters, body);
		setNodeType(JSNodeTypes.ARROW_FUNCTION);
	}

	@Override
	public String toString()
	{
		return getParameters() + " => " + getBody(); //$NON-NLS-1$
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

/**
 * An arrow function: children are a name placeholder (JSEmptyNode), a JSParametersNode and the body
 * (a JSStatementsNode or an expression).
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

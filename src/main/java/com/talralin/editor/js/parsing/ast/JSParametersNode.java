package com.talralin.editor.js.parsing.ast;

/**
 * A function's parameter list; the children are identifiers (or default values, destructuring, rest
 * parameters).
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

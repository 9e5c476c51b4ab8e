package com.talralin.editor.js.parsing.ast;

/**
 * A call's argument list; the children are the arguments.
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

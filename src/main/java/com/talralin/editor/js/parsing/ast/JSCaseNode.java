package com.talralin.editor.js.parsing.ast;

/**
 * A case clause: the expression, followed by the statements.
 */
public class JSCaseNode extends JSNode
{
	public JSCaseNode(JSNode... children)
	{
		super(JSNodeTypes.CASE, children);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

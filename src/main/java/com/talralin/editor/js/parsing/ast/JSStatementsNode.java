package com.talralin.editor.js.parsing.ast;

/**
 * A block or function body; the children are statements.
 */
public class JSStatementsNode extends JSNode
{
	public JSStatementsNode(JSNode... statements)
	{
		super(JSNodeTypes.STATEMENTS, statements);
	}

	@Override
	public String toString()
	{
		return "{" + join(" ", 0) + "}";
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

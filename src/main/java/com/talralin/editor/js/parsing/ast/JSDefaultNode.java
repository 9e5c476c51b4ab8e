package com.talralin.editor.js.parsing.ast;

/**
 * A default clause; the children are statements.
 */
public class JSDefaultNode extends JSNode
{
	public JSDefaultNode(JSNode... statements)
	{
		super(JSNodeTypes.DEFAULT, statements);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

/**
 * finally 子句。
 */
public class JSFinallyNode extends JSNode
{
	public JSFinallyNode(JSNode body)
	{
		super(JSNodeTypes.FINALLY, body);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

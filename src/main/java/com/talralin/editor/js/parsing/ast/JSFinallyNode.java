/*
 * Finally clause node whose single child is the body passed in.
 */
package com.talralin.editor.js.parsing.ast;

/**
 * A finally clause.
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

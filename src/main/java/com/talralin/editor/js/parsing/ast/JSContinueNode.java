package com.talralin.editor.js.parsing.ast;

/**
 * A continue statement, with the optional label as child.
 */
public class JSContinueNode extends JSNode
{
	public JSContinueNode(JSNode... label)
	{
		super(JSNodeTypes.CONTINUE, label);
	}

	@Override
	public String toString()
	{
		return ("continue " + join("", 0)).trim();
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

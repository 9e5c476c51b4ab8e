package com.talralin.editor.js.parsing.ast;

/**
 * A break statement, with the optional label as child.
 */
public class JSBreakNode extends JSNode
{
	public JSBreakNode(JSNode... label)
	{
		super(JSNodeTypes.BREAK, label);
	}

	@Override
	public String toString()
	{
		return ("break " + join("", 0)).trim();
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

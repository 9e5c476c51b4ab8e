package com.talralin.editor.js.parsing.ast;

/**
 * Where parsing failed: the skipped token (or an empty range at the error position).
 */
public class JSErrorNode extends JSNode
{
	public JSErrorNode(int start, int end)
	{
		setLocation(start, end);
		setNodeType(JSNodeTypes.ERROR);
	}

	@Override
	public String toString()
	{
		return "";
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

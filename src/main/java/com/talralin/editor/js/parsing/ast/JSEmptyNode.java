package com.talralin.editor.js.parsing.ast;

/**
 * A placeholder node (for an omitted part) with an empty range (offset, offset - 1).
 */
public class JSEmptyNode extends JSNode
{
	public JSEmptyNode(int offset)
	{
		setLocation(offset, offset - 1);
		setNodeType(JSNodeTypes.EMPTY);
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

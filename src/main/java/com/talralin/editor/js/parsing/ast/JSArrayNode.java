package com.talralin.editor.js.parsing.ast;

/**
 * An array literal, with the elements as children (an elided element is a JSEmptyNode).
 */
public class JSArrayNode extends JSNode
{
	public JSArrayNode(JSNode... elements)
	{
		super(JSNodeTypes.ARRAY, elements);
	}

	@Override
	public String toString()
	{
		return "[" + join(", ", 0) + "]";
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

/**
 * An element list (not produced by the parser; array elements hang directly under JSArrayNode).
 */
public class JSElementsNode extends JSNode
{
	public JSElementsNode(JSNode... elements)
	{
		super(JSNodeTypes.ELEMENTS, elements);
	}

	@Override
	public String toString()
	{
		return join(", ", 0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

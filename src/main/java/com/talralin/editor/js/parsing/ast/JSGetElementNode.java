/*
 * Subscript node with the object as child 0 and the index as child 1, reprinted as object[index]
 * by toString.
 */
package com.talralin.editor.js.parsing.ast;

/**
 * A subscript access a[b].
 */
public class JSGetElementNode extends JSNode
{
	public JSGetElementNode(JSNode lhs, JSNode index)
	{
		super(JSNodeTypes.GET_ELEMENT, lhs, index);
	}

	@Override
	public String toString()
	{
		return getChild(0) + "[" + getChild(1) + "]";
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

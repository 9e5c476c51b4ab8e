/*
 * Computed property name node with one expression child.
 */
package com.talralin.editor.js.parsing.ast;

/**
 * A computed property name [expr].
 */
public class JSComputedPropertyNode extends JSNode
{
	public JSComputedPropertyNode(JSNode expression)
	{
		super(JSNodeTypes.COMPUTED_PROPERTY, expression);
	}

	@Override
	public String toString()
	{
		// The only child is child 0, the expression passed to the constructor.
		return "[" + getChild(0) + "]";
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

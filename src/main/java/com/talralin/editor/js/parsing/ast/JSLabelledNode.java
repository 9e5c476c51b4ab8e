/*
 * Holds the label as child 0 and the labelled statement as child 1, which toString prints as
 * label: statement.
 */
package com.talralin.editor.js.parsing.ast;

/**
 * A labelled statement: label and statement.
 */
public class JSLabelledNode extends JSNode
{
	public JSLabelledNode(JSNode label, JSNode statement)
	{
		super(JSNodeTypes.LABELLED, label, statement);
	}

	@Override
	public String toString()
	{
		return getChild(0) + ": " + getChild(1);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

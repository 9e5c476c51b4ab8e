package com.talralin.editor.js.parsing.ast;

/**
 * A switch statement: the expression, followed by the case/default clauses.
 */
public class JSSwitchNode extends JSNode
{
	public JSSwitchNode(JSNode... children)
	{
		super(JSNodeTypes.SWITCH, children);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

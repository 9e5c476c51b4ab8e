package com.talralin.editor.js.parsing.ast;

/**
 * A catch clause: the parameter (or JSEmptyNode) and the block.
 */
public class JSCatchNode extends JSNode
{
	public JSCatchNode(JSNode parameter, JSNode body)
	{
		super(JSNodeTypes.CATCH, parameter, body);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

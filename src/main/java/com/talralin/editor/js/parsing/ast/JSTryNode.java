package com.talralin.editor.js.parsing.ast;

/**
 * A try statement: block, catch (or JSEmptyNode), finally (or JSEmptyNode).
 */
public class JSTryNode extends JSNode
{
	public JSTryNode(JSNode body, JSNode catchBlock, JSNode finallyBlock)
	{
		super(JSNodeTypes.TRY, body, catchBlock, finallyBlock);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

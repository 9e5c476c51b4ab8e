package com.talralin.editor.js.parsing.ast;

/**
 * try 语句：语句块、catch（或 JSEmptyNode）、finally（或 JSEmptyNode）。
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

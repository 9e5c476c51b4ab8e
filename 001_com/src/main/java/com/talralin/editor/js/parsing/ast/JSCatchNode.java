package com.talralin.editor.js.parsing.ast;

/**
 * catch 子句：参数（或 JSEmptyNode）、语句块。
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

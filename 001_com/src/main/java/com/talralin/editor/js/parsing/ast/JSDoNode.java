package com.talralin.editor.js.parsing.ast;

/**
 * do 语句：循环体、条件。
 */
public class JSDoNode extends JSNode
{
	public JSDoNode(JSNode body, JSNode condition)
	{
		super(JSNodeTypes.DO, body, condition);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

/**
 * default 子句，子节点为语句。
 */
public class JSDefaultNode extends JSNode
{
	public JSDefaultNode(JSNode... statements)
	{
		super(JSNodeTypes.DEFAULT, statements);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

/**
 * 语句块或函数体，子节点为语句。
 */
public class JSStatementsNode extends JSNode
{
	public JSStatementsNode(JSNode... statements)
	{
		super(JSNodeTypes.STATEMENTS, statements);
	}

	@Override
	public String toString()
	{
		return "{" + join(" ", 0) + "}";
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

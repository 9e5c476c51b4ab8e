package com.talralin.editor.js.parsing.ast;

/**
 * case 子句：表达式，其后为语句。
 */
public class JSCaseNode extends JSNode
{
	public JSCaseNode(JSNode... children)
	{
		super(JSNodeTypes.CASE, children);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

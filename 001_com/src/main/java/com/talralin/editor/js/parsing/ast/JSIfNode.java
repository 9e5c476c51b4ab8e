package com.talralin.editor.js.parsing.ast;

/**
 * if 语句：条件、then 分支、else 分支（没有时为 JSEmptyNode）。
 */
public class JSIfNode extends JSNode
{
	public JSIfNode(JSNode condition, JSNode trueBlock, JSNode falseBlock)
	{
		super(JSNodeTypes.IF, condition, trueBlock, falseBlock);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

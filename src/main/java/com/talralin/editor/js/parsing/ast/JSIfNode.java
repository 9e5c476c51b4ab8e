package com.talralin.editor.js.parsing.ast;

/**
 * An if statement: condition, then branch, else branch (JSEmptyNode when none).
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

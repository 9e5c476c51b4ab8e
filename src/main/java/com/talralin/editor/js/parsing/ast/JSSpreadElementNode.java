package com.talralin.editor.js.parsing.ast;

/**
 * A spread element ...expr (in arrays, call arguments, object literals, rest parameters).
 */
public class JSSpreadElementNode extends JSNode
{
	public JSSpreadElementNode(JSNode expression)
	{
		super(JSNodeTypes.SPREAD, expression);
	}

	@Override
	public String toString()
	{
		return "..." + getChild(0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

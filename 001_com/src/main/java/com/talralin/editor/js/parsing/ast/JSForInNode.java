package com.talralin.editor.js.parsing.ast;

/**
 * for (x in o) / for (x of o) 语句：左侧、被遍历的表达式、循环体。
 */
public class JSForInNode extends JSNode
{
	public JSForInNode(JSNode initializer, JSNode expression, JSNode body, short type)
	{
		super(type, initializer, expression, body);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

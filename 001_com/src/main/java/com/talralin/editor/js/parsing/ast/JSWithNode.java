package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

/**
 * with 语句：表达式、语句。
 */
public class JSWithNode extends JSNode
{
	public JSWithNode(JSNode expression, JSNode body)
	{
		super(JSNodeTypes.WITH, expression, body);
	}

	public IParseNode getExpression()
	{
		return getChild(0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

/*
 * Holds the with statement's object expression as child 0 and its body as child 1; toString falls
 * back to JSNode's space join.
 */
package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

/**
 * A with statement: expression and statement.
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

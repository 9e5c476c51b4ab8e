package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

/**
 * One item of a variable declaration: the name (an identifier or destructuring pattern) and the
 * initializer (JSEmptyNode when none).
 */
public class JSDeclarationNode extends JSNode
{
	public JSDeclarationNode(JSNode identifier, JSNode value)
	{
		super(JSNodeTypes.DECLARATION, identifier, value);
	}

	public IParseNode getIdentifier()
	{
		return getChild(0);
	}

	public IParseNode getValue()
	{
		return getChild(1);
	}

	@Override
	public String toString()
	{
		return (getChild(1) instanceof JSEmptyNode) ? getChild(0).toString() : getChild(0) + " = " + getChild(1);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

/**
 * A class declaration or expression: the name (JSEmptyNode when anonymous), the superclass
 * expression (JSEmptyNode when none), then the members (JSMethodNode, or JSNameValuePairNode for
 * fields).
 */
public class JSClassNode extends JSNode
{
	public JSClassNode(JSNode... children)
	{
		super(JSNodeTypes.CLASS, children);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

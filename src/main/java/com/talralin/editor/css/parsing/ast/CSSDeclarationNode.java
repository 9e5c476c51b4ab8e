package com.talralin.editor.css.parsing.ast;

/**
 * Declaration, with text such as "color: red" (text without the semicolon, range with it); also
 * statements without a block, such as "@import 'a.css'", a Less variable "@c: red", a Less mixin
 * call.
 */
public class CSSDeclarationNode extends CSSNode
{
	public CSSDeclarationNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

package com.talralin.editor.css.parsing.ast;

/**
 * "@page": the text is the header; the last child is the block body, whose children are
 * declarations.
 */
public class CSSPageNode extends CSSNode
{
	public CSSPageNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

package com.talralin.editor.css.parsing.ast;

/**
 * "@font-face": the last child is the block body, whose children are declarations.
 */
public class CSSFontFaceNode extends CSSNode
{
	public CSSFontFaceNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

package com.talralin.editor.css.parsing.ast;

/**
 * "@media": the text is the header, e.g. "@media screen and (max-width: 100px)"; the last child is
 * the block body, whose children are the rules in the block.
 */
public class CSSMediaNode extends CSSNode
{
	public CSSMediaNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

package com.talralin.editor.css.parsing.ast;

/**
 * "@keyframes" (vendor-prefixed too): the text is the header; the last child is the block body,
 * whose children are rules such as "from", "50%".
 */
public class CSSKeyFramesNode extends CSSNode
{
	public CSSKeyFramesNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

package com.talralin.editor.css.parsing.ast;

/**
 * Comment: "/* … *&#47;", or a dialect's "//" line comment.
 */
public class CSSCommentNode extends CSSNode
{
	public CSSCommentNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

package com.talralin.editor.html.parsing.ast;

/**
 * Comment &lt;!-- ... --&gt;; the text includes the comment markers.
 */
public class HTMLCommentNode extends HTMLNode
{
	private final String fText;

	public HTMLCommentNode(String text, int start, int end)
	{
		super(start, end);
		fText = text;
	}

	@Override
	public String getText()
	{
		return fText;
	}

	@Override
	public String toString()
	{
		return fText;
	}
}

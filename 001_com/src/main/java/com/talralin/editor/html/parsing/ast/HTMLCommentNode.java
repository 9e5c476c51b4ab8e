package com.talralin.editor.html.parsing.ast;

/**
 * 注释 &lt;!-- ... --&gt;，文本含注释标记。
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

package com.talralin.editor.html.parsing.ast;

/**
 * 元素间的文本；也作为 script、style 未解析内容的子节点。
 */
public class HTMLTextNode extends HTMLNode
{
	private final String fText;

	public HTMLTextNode(String text, int start, int end)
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

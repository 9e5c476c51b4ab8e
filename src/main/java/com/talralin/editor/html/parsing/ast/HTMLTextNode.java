package com.talralin.editor.html.parsing.ast;

/**
 * Text between elements; also the child holding the unparsed content of script and style.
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

package com.talralin.editor.html.parsing.ast;

import com.talralin.parsing.ast.IParseNodeAttribute;

/**
 * script and style elements. Non-empty content has one child: the JS or CSS root node when nested
 * languages are parsed, otherwise (or when there is no parser for it or parsing fails) an
 * HTMLTextNode covering the content range.
 */
public class HTMLSpecialNode extends HTMLElementNode
{
	public HTMLSpecialNode(String name, int nameStart, IParseNodeAttribute[] attributes, int start, int end)
	{
		super(name, nameStart, attributes, start, end);
	}
}

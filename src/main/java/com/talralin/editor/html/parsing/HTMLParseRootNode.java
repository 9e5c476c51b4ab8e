package com.talralin.editor.html.parsing;

import com.talralin.parsing.ast.ParseRootNode;

/**
 * Root node of an HTML syntax tree; its range covers the whole source text.
 */
public class HTMLParseRootNode extends ParseRootNode
{
	public HTMLParseRootNode(int start, int end)
	{
		super(start, end);
	}
}

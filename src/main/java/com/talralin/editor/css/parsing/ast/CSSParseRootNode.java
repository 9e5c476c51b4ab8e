package com.talralin.editor.css.parsing.ast;

import com.talralin.parsing.ast.ParseRootNode;

/**
 * Root of a CSS syntax tree; its children are the top-level rules, @ rules, declarations and
 * comments.
 */
public class CSSParseRootNode extends ParseRootNode
{
	public CSSParseRootNode(int start, int end)
	{
		super(start, end);
	}
}

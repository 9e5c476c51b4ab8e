package com.talralin.editor.html.parsing.ast;

import com.talralin.parsing.ast.ParseNode;

/**
 * Base class of HTML markup nodes. Apart from HTMLTextNode and HTMLCommentNode, HTMLNodes are
 * HTMLElementNodes.
 */
public abstract class HTMLNode extends ParseNode
{
	protected HTMLNode(int start, int end)
	{
		super(start, end);
	}
}

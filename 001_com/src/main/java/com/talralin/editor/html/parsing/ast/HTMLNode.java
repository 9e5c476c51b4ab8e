package com.talralin.editor.html.parsing.ast;

import com.talralin.parsing.ast.ParseNode;

/**
 * HTML 标记节点的基类。除 HTMLTextNode、HTMLCommentNode 外，HTMLNode 都是 HTMLElementNode。
 */
public abstract class HTMLNode extends ParseNode
{
	protected HTMLNode(int start, int end)
	{
		super(start, end);
	}
}

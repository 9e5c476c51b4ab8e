package com.talralin.editor.css.parsing.ast;

/**
 * 注释："/* … *&#47;"，或方言的 "//" 行注释。
 */
public class CSSCommentNode extends CSSNode
{
	public CSSCommentNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

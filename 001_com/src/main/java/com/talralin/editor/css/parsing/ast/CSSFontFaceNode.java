package com.talralin.editor.css.parsing.ast;

/**
 * "@font-face"：最后一个子节点是块体，其子节点为声明。
 */
public class CSSFontFaceNode extends CSSNode
{
	public CSSFontFaceNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

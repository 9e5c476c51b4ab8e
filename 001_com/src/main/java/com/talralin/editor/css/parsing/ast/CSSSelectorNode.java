package com.talralin.editor.css.parsing.ast;

/**
 * 规则中以逗号分隔的一个选择器，文本如 "ul > li:hover"。
 */
public class CSSSelectorNode extends CSSNode
{
	public CSSSelectorNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

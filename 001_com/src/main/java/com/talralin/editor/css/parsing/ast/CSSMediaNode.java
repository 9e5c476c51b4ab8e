package com.talralin.editor.css.parsing.ast;

/**
 * "@media"：文本为头部，如 "@media screen and (max-width: 100px)"；最后一个子节点是块体，其子节点为块内的规则。
 */
public class CSSMediaNode extends CSSNode
{
	public CSSMediaNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

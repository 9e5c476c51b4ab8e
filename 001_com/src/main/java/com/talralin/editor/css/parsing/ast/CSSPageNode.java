package com.talralin.editor.css.parsing.ast;

/**
 * "@page"：文本为头部；最后一个子节点是块体，其子节点为声明。
 */
public class CSSPageNode extends CSSNode
{
	public CSSPageNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

package com.talralin.editor.css.parsing.ast;

/**
 * "@keyframes"（含厂商前缀）：文本为头部；最后一个子节点是块体，其子节点为 "from"、"50%" 等规则。
 */
public class CSSKeyFramesNode extends CSSNode
{
	public CSSKeyFramesNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

package com.talralin.editor.html.parsing.ast;

import com.talralin.parsing.ast.IParseNodeAttribute;

/**
 * script、style 元素。内容不为空时有一个子节点：解析嵌套语言时为 JS 或 CSS 的根节点，否则（或没有对应解析器、
 * 解析失败时）为覆盖内容区间的 HTMLTextNode。
 */
public class HTMLSpecialNode extends HTMLElementNode
{
	public HTMLSpecialNode(String name, int nameStart, IParseNodeAttribute[] attributes, int start, int end)
	{
		super(name, nameStart, attributes, start, end);
	}
}

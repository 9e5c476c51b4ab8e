package com.talralin.editor.css.parsing.ast;

import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.ParseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * CSS 语法树节点。有源文本的节点（选择器、声明、注释、@ 规则的头部）以它作为 getText()，其余节点
 * 以子节点文本连接；块体（@media 等的 "{…}"）直接用本类。
 */
public class CSSNode extends ParseNode
{
	private final String fText;

	public CSSNode(int start, int end, String text)
	{
		super(start, end);
		fText = text;
	}

	/**
	 * 类型为 type 的直接子节点，按顺序。
	 */
	protected <T> List<T> getChildren(Class<T> type)
	{
		List<T> result = new ArrayList<T>();
		for (IParseNode child : getChildren())
		{
			if (type.isInstance(child))
			{
				result.add(type.cast(child));
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		return (fText != null) ? fText : super.toString();
	}
}

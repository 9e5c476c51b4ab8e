package com.talralin.editor.html.parsing.ast;

import com.talralin.parsing.ast.INameNode;
import com.talralin.parsing.ast.IParseNodeAttribute;
import com.talralin.parsing.ast.NameNode;

/**
 * 元素。区间从开始标签的 "&lt;" 到结束标签的 "&gt;"（没有结束标签时到最后一个子节点或开始标签末尾）。
 */
public class HTMLElementNode extends HTMLNode
{
	private final NameNode fNameNode;
	private final IParseNodeAttribute[] fAttributes;

	/**
	 * @param nameStart
	 *            标签名的起始偏移，名称区间为 [nameStart, nameStart + name.length() - 1]
	 */
	public HTMLElementNode(String name, int nameStart, IParseNodeAttribute[] attributes, int start, int end)
	{
		super(start, end);
		fNameNode = new NameNode(name, nameStart, nameStart + name.length() - 1);
		fAttributes = attributes;
	}

	/**
	 * 标签名（按原样，不改大小写）。
	 */
	public String getName()
	{
		return fNameNode.getName();
	}

	@Override
	public String getElementName()
	{
		return getName();
	}

	@Override
	public INameNode getNameNode()
	{
		return fNameNode;
	}

	public IParseNodeAttribute[] getAttributes()
	{
		return fAttributes;
	}

	/**
	 * 按名称（不区分大小写）取属性，没有时返回 null。
	 */
	public IParseNodeAttribute getAttribute(String name)
	{
		for (IParseNodeAttribute attribute : fAttributes)
		{
			if (attribute.getName().equalsIgnoreCase(name))
			{
				return attribute;
			}
		}
		return null;
	}

	/**
	 * 属性值（不含引号），没有该属性时返回 null。
	 */
	public String getAttributeValue(String name)
	{
		IParseNodeAttribute attribute = getAttribute(name);
		return (attribute == null) ? null : attribute.getValue();
	}

	public String getID()
	{
		return getAttributeValue("id"); //$NON-NLS-1$
	}
}

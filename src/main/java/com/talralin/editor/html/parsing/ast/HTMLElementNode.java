package com.talralin.editor.html.parsing.ast;

import com.talralin.parsing.ast.INameNode;
import com.talralin.parsing.ast.IParseNodeAttribute;
import com.talralin.parsing.ast.NameNode;

/**
 * Element. The range runs from the start tag's "&lt;" to the end tag's "&gt;" (without an end tag,
 * to the last child or the end of the start tag).
 */
public class HTMLElementNode extends HTMLNode
{
	private final NameNode fNameNode;
	private final IParseNodeAttribute[] fAttributes;

	/**
	 * @param nameStart
	 *            start offset of the tag name; the name range is [nameStart, nameStart +
	 *            name.length() - 1]
	 */
	public HTMLElementNode(String name, int nameStart, IParseNodeAttribute[] attributes, int start, int end)
	{
		super(start, end);
		fNameNode = new NameNode(name, nameStart, nameStart + name.length() - 1);
		fAttributes = attributes;
	}

	/**
	 * Tag name (as written, case unchanged).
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
	 * Attribute by name (case-insensitive), null when none.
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
	 * Attribute value (without quotes), null when the attribute is absent.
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

package com.talralin.editor.html.contentassist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Attribute. element is the owning tag, empty for a global attribute; type is type names separated
 * by "|" (e.g. "string | Location").
 */
public class AttributeElement extends BaseElement
{
	private String element;
	private String type;
	private List<ValueElement> values = new ArrayList<ValueElement>();

	public AttributeElement()
	{
	}

	public AttributeElement(String name)
	{
		setName(name);
	}

	public String getElement()
	{
		return element;
	}

	public void setElement(String element)
	{
		this.element = element;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * The split type names (whitespace removed), used as special value list keys. An empty list
	 * when there is no type.
	 */
	public List<String> getTypes()
	{
		List<String> types = new ArrayList<String>();
		if (type != null)
		{
			for (String t : type.split("\\|"))
			{
				if (t.trim().length() > 0)
				{
					types.add(t.trim());
				}
			}
		}
		return types;
	}

	public void addValue(ValueElement value)
	{
		values.add(value);
	}

	public List<ValueElement> getValues()
	{
		return values;
	}
}

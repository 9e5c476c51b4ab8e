package com.talralin.editor.html.contentassist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 属性。element 为所属标签，空表示全局属性；type 为以 "|" 分隔的类型名（如 "string | Location"）。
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
	 * 拆分后的类型名（去掉空白），用作特殊值列表的键。没有类型时为空列表。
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

package com.talralin.editor.css.contentassist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * CSS 属性：取值类型（CommonContentProcessor.SPEC_MAPS 的键）、可选值，以及简写属性包含的子属性名。
 */
public class PropertyElement extends BaseElement
{
	private String example;
	private List<String> types = new ArrayList<String>();
	private List<ValueElement> values = new ArrayList<ValueElement>();
	private List<String> subs = new ArrayList<String>();

	public String getExample()
	{
		return example;
	}

	public void setExample(String example)
	{
		this.example = example;
	}

	/**
	 * 可修改的类型列表。
	 */
	public List<String> getTypes()
	{
		return types;
	}

	/**
	 * 提示中显示的类型，多个以 "|" 连接，如 "Color|String"。
	 */
	public String getType()
	{
		return String.join("|", types); //$NON-NLS-1$
	}

	/**
	 * 可修改的取值列表。
	 */
	public List<ValueElement> getValues()
	{
		return values;
	}

	/**
	 * 可修改的子属性名列表，如 border 的 "border-width"。
	 */
	public List<String> getSubs()
	{
		return subs;
	}
}

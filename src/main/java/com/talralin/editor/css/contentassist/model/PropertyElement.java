package com.talralin.editor.css.contentassist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A CSS property: value types (keys of CommonContentProcessor.SPEC_MAPS), allowed values, and the
 * sub-property names of a shorthand property.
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
	 * The modifiable list of types.
	 */
	public List<String> getTypes()
	{
		return types;
	}

	/**
	 * The types shown in proposals, joined with "|", e.g. "Color|String".
	 */
	public String getType()
	{
		return String.join("|", types); //$NON-NLS-1$
	}

	/**
	 * The modifiable list of values.
	 */
	public List<ValueElement> getValues()
	{
		return values;
	}

	/**
	 * The modifiable list of sub-property names, e.g. "border-width" for border.
	 */
	public List<String> getSubs()
	{
		return subs;
	}
}

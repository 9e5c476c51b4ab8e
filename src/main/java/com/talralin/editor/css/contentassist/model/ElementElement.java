package com.talralin.editor.css.contentassist.model;

/**
 * An HTML element usable as a selector.
 */
public class ElementElement extends BaseElement
{
	private String example;

	public String getExample()
	{
		return example;
	}

	public void setExample(String example)
	{
		this.example = example;
	}
}

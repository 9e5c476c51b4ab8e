package com.talralin.editor.css.contentassist.model;

/**
 * The specification defining an item, e.g. "CSS2", "CSS3".
 */
public class SpecificationElement
{
	private String name;

	public SpecificationElement(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}

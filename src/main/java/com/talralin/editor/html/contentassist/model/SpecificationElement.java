package com.talralin.editor.html.contentassist.model;

/**
 * Specification info (e.g. HTML5).
 */
public class SpecificationElement
{
	private String name;

	public String getName()
	{
		return name;
	}
}

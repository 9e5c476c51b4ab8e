package com.talralin.editor.html.contentassist.model;

/**
 * 规范信息（如 HTML5）。
 */
public class SpecificationElement
{
	private String name;

	public String getName()
	{
		return name;
	}
}

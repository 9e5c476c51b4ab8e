package com.talralin.editor.css.contentassist.model;

/**
 * 定义某项的规范，如 "CSS2"、"CSS3"。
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

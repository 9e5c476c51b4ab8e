package com.talralin.editor.css.contentassist.model;

/**
 * 可用作选择器的 HTML 元素。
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

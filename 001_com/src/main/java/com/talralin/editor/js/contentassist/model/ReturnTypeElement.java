package com.talralin.editor.js.contentassist.model;

/**
 * 属性类型或返回值类型；匿名（内联）类型另带其 TypeElement。
 */
public class ReturnTypeElement
{
	private String type;
	private TypeElement typeElement;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setTypeElement(TypeElement typeElement)
	{
		this.typeElement = typeElement;
	}
}

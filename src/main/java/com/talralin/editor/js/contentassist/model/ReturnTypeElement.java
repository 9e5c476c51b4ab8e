package com.talralin.editor.js.contentassist.model;

/**
 * Type of a property or return value; an anonymous (inline) type also carries its TypeElement.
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

package com.talralin.editor.js.contentassist.model;

/**
 * Type of an inferred function value, carrying its function description.
 */
public class FunctionTypeElement extends TypeElement
{
	private FunctionElement function;

	public FunctionTypeElement()
	{
	}

	public FunctionTypeElement(FunctionElement function)
	{
		this.function = function;
		setName("Function");
	}

	public FunctionElement toFunction()
	{
		return function;
	}
}

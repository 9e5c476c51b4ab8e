package com.talralin.editor.js.contentassist.model;

/**
 * 推断出的函数值的类型：带着它的函数描述。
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

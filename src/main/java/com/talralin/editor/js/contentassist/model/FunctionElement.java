/*
 * Adds parameter and return-type lists to a property. Return types are kept unique by type name,
 * in the same way PropertyElement keeps its types unique, while parameters are appended in call
 * order with no check.
 */
package com.talralin.editor.js.contentassist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Function (method) property: parameters and return types.
 */
public class FunctionElement extends PropertyElement
{
	private List<ParameterElement> parameters = new ArrayList<ParameterElement>();
	private List<ReturnTypeElement> returnTypes = new ArrayList<ReturnTypeElement>();
	/**
	 * In this class the flag can be set only by the copy constructor, so an element built with the
	 * no-arg constructor reports false.
	 */
	private boolean isConstructor;

	public FunctionElement()
	{
	}

	/**
	 * super copies the property fields. Then new lists are filled with the same parameter and
	 * return-type objects, so changing one of those objects shows up in both copies.
	 */
	public FunctionElement(FunctionElement base)
	{
		super(base);
		parameters.addAll(base.parameters);
		returnTypes.addAll(base.returnTypes);
		isConstructor = base.isConstructor;
	}

	public void addParameter(ParameterElement parameter)
	{
		parameters.add(parameter);
	}

	public List<ParameterElement> getParameters()
	{
		return parameters;
	}

	public void addReturnType(String type)
	{
		ReturnTypeElement returnType = new ReturnTypeElement();
		returnType.setType(type);
		addReturnType(returnType);
	}

	/**
	 * Keeps one return type per name.
	 */
	public void addReturnType(ReturnTypeElement returnType)
	{
		// getReturnTypeNames rebuilds the name list on every call, so adding n types costs
		// quadratic time. For example, adding "Number" twice keeps only the first entry.
		if (returnType != null && !getReturnTypeNames().contains(returnType.getType()))
		{
			returnTypes.add(returnType);
		}
	}

	public List<String> getReturnTypeNames()
	{
		List<String> result = new ArrayList<String>(returnTypes.size());
		for (ReturnTypeElement type : returnTypes)
		{
			result.add(type.getType());
		}
		return result;
	}

	public boolean isConstructor()
	{
		return isConstructor;
	}
}

package com.talralin.editor.css.contentassist;

/**
 * 规则内的位置：位置类型，以及光标是否在函数的括号内、函数名是什么。
 */
public class Location
{
	private LocationType fLocationType;
	private boolean fInMethod;
	private String fMethodName;

	public Location(LocationType locationType)
	{
		fLocationType = locationType;
	}

	public LocationType getLocationType()
	{
		return fLocationType;
	}

	public void setLocationType(LocationType locationType)
	{
		fLocationType = locationType;
	}

	public boolean isInMethod()
	{
		return fInMethod;
	}

	public void setInMethod(boolean inMethod)
	{
		fInMethod = inMethod;
	}

	public String getMethodName()
	{
		return fMethodName;
	}

	public void setMethodName(String methodName)
	{
		fMethodName = methodName;
	}
}

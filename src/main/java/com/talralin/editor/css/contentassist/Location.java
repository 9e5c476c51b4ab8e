package com.talralin.editor.css.contentassist;

/**
 * Position within a rule: the location type, and whether the cursor is inside a function's
 * parentheses and the function's name.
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

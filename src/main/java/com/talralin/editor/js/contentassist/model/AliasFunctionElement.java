/*
 * Adds one string to the function element, the alias name, stored as given and null until
 * setAliasName runs.
 */
package com.talralin.editor.js.contentassist.model;

/**
 * A function aliasing another name (@alias).
 */
public class AliasFunctionElement extends FunctionElement
{
	private String aliasName;

	public String getAliasName()
	{
		return aliasName;
	}

	public void setAliasName(String aliasName)
	{
		this.aliasName = aliasName;
	}
}

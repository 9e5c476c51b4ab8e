/*
 * Adds one string to the property element, the alias name, stored as given and null until
 * setAliasName runs.
 */
package com.talralin.editor.js.contentassist.model;

/**
 * A property aliasing another name (@alias).
 */
public class AliasPropertyElement extends PropertyElement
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

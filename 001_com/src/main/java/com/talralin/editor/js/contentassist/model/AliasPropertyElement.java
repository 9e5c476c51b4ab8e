package com.talralin.editor.js.contentassist.model;

/**
 * 另一名称的别名属性（@alias）。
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

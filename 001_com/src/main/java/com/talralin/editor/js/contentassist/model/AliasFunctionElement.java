package com.talralin.editor.js.contentassist.model;

/**
 * 另一名称的别名函数（@alias）。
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

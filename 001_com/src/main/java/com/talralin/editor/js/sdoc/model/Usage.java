package com.talralin.editor.js.sdoc.model;

/**
 * 参数的用法：必需、可选、一个或多个、零个或多个。
 */
public enum Usage
{
	UNKNOWN("unknown"), //$NON-NLS-1$
	REQUIRED("required"), //$NON-NLS-1$
	OPTIONAL("optional"), //$NON-NLS-1$
	ONE_OR_MORE("one-or-more"), //$NON-NLS-1$
	ZERO_OR_MORE("zero-or-more"); //$NON-NLS-1$

	private String name;

	private Usage(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * 按名称查找；未知名称（或 null）为 UNKNOWN。
	 */
	public static Usage fromName(String name)
	{
		for (Usage usage : values())
		{
			if (usage.name.equals(name))
			{
				return usage;
			}
		}
		return UNKNOWN;
	}
}

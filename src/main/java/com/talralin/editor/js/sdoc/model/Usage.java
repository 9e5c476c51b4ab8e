package com.talralin.editor.js.sdoc.model;

/**
 * Usage of a parameter: required, optional, one or more, zero or more.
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
	 * Looks up by name; UNKNOWN for an unknown name (or null).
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

package com.talralin.editor.js.sdoc.model;

/**
 * Kinds of doc comment tags, looked up by tag name (@param and so on).
 */
public enum TagType
{
	ALIAS("alias"), //$NON-NLS-1$
	CONSTRUCTOR("constructor"), //$NON-NLS-1$
	DEPRECATED("deprecated"), //$NON-NLS-1$
	EXAMPLE("example"), //$NON-NLS-1$
	EXTENDS("extends"), //$NON-NLS-1$
	PARAM("param"), //$NON-NLS-1$
	PROPERTY("property"), //$NON-NLS-1$
	RETURN("return"), //$NON-NLS-1$
	SEE("see"), //$NON-NLS-1$
	TYPE("type"), //$NON-NLS-1$
	UNKNOWN(""); //$NON-NLS-1$

	private String name;

	private TagType(String name)
	{
		this.name = name;
	}

	/**
	 * Looks up by tag name (returns, class, augments and prop are synonyms); UNKNOWN for an unknown
	 * name.
	 */
	public static TagType fromName(String name)
	{
		switch (name)
		{
			case "returns": //$NON-NLS-1$
				return RETURN;
			case "class": //$NON-NLS-1$
				return CONSTRUCTOR;
			case "augments": //$NON-NLS-1$
				return EXTENDS;
			case "prop": //$NON-NLS-1$
				return PROPERTY;
			default:
				for (TagType type : values())
				{
					if (type.name.equals(name))
					{
						return type;
					}
				}
				return UNKNOWN;
		}
	}
}

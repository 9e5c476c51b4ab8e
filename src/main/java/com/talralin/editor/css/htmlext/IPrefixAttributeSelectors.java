package com.talralin.editor.css.htmlext;

/**
 * Attribute name list handler: the tag name or "#id" before a CSS attribute selector is passed as a
 * prefix to narrow the attributes offered.
 */
public interface IPrefixAttributeSelectors
{
	void setPrefix(String prefix);
}

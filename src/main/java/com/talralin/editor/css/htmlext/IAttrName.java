package com.talralin.editor.css.htmlext;

/**
 * Attribute value list handler: a CSS attribute selector (e.g. input[type=…]) gives the attribute
 * name before asking for values.
 */
public interface IAttrName
{
	void setAttrName(String attrName);
}

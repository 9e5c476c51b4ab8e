package com.talralin.editor.js.htmlext;

import com.talralin.editor.js.parsing.ast.JSNode;

/**
 * A handler whose values depend on an HTML attribute name (e.g. the first argument of
 * setAttribute).
 */
public interface IAttrNameAware
{
	String inferrerAttrName(JSNode node);

	String getAttrType(String attrName, JSNode node);

	void setAttrName(String attrName);
}

package com.talralin.editor.js.htmlext;

import com.talralin.editor.js.parsing.ast.JSNode;

import java.util.List;

/**
 * A handler whose values depend on a CSS property name (e.g. style.xxx = '...').
 */
public interface IPropNameAware
{
	String inferrerPropName(JSNode node);

	List<String> getPropNameTypes(String propName);

	void setPropName(String propName);
}

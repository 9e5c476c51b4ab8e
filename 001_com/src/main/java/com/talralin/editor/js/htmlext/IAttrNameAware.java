package com.talralin.editor.js.htmlext;

import com.talralin.editor.js.parsing.ast.JSNode;

/**
 * 取值依赖 HTML 属性名（如 setAttribute 的第一个参数）的处理器。
 */
public interface IAttrNameAware
{
	String inferrerAttrName(JSNode node);

	String getAttrType(String attrName, JSNode node);

	void setAttrName(String attrName);
}

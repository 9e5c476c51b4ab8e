package com.talralin.editor.css.htmlext;

/**
 * 属性值列表处理器：CSS 属性选择器（如 input[type=…]）在取值前告知属性名。
 */
public interface IAttrName
{
	void setAttrName(String attrName);
}

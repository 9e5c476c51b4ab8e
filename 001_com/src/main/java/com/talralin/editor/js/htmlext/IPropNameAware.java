package com.talralin.editor.js.htmlext;

import com.talralin.editor.js.parsing.ast.JSNode;

import java.util.List;

/**
 * 取值依赖 CSS 属性名（如 style.xxx = '...'）的处理器。
 */
public interface IPropNameAware
{
	String inferrerPropName(JSNode node);

	List<String> getPropNameTypes(String propName);

	void setPropName(String propName);
}

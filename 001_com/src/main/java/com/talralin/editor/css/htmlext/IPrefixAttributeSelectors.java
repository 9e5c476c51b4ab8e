package com.talralin.editor.css.htmlext;

/**
 * 属性名列表处理器：CSS 属性选择器前面的标签名或 "#id" 作为前缀传入，用来限定可选的属性。
 */
public interface IPrefixAttributeSelectors
{
	void setPrefix(String prefix);
}

package com.talralin.editor.js.htmlext;

/**
 * 需要知道所操作 DOM 元素特征的取值列表处理器。
 */
public interface IHTMLDomPropertiesAware
{
	void setDomProperties(DomProperties domProperties);
}

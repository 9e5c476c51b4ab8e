package com.talralin.editor.js.htmlext;

/**
 * A value list handler that needs the features of the DOM element being worked on.
 */
public interface IHTMLDomPropertiesAware
{
	void setDomProperties(DomProperties domProperties);
}

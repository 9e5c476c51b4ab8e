package com.talralin.editor.js.htmlext;

/**
 * A value list handler that needs the activation character and whether the assist was triggered
 * automatically.
 */
public interface IJSActivationCharAware
{
	void setActivationChar(char activationChar);

	void setAutoActivated(boolean autoActivated);
}

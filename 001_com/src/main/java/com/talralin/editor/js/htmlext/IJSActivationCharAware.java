package com.talralin.editor.js.htmlext;

/**
 * 需要知道触发字符及是否自动触发的取值列表处理器。
 */
public interface IJSActivationCharAware
{
	void setActivationChar(char activationChar);

	void setAutoActivated(boolean autoActivated);
}

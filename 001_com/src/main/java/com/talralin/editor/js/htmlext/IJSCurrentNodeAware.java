package com.talralin.editor.js.htmlext;

import com.talralin.editor.js.parsing.ast.JSNode;

/**
 * 需要知道光标所在 JS 节点的取值列表处理器。
 */
public interface IJSCurrentNodeAware
{
	void setCurrentNode(JSNode node);
}

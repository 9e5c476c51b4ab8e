package com.talralin.editor.js.htmlext;

import com.talralin.editor.js.parsing.ast.JSNode;

/**
 * A value list handler that needs the JS node at the caret.
 */
public interface IJSCurrentNodeAware
{
	void setCurrentNode(JSNode node);
}

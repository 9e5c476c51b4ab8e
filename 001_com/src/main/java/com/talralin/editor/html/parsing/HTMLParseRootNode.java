package com.talralin.editor.html.parsing;

import com.talralin.parsing.ast.ParseRootNode;

/**
 * HTML 语法树的根节点，区间覆盖整个源文本。
 */
public class HTMLParseRootNode extends ParseRootNode
{
	public HTMLParseRootNode(int start, int end)
	{
		super(start, end);
	}
}

package com.talralin.editor.css.parsing.ast;

import com.talralin.parsing.ast.ParseRootNode;

/**
 * CSS 语法树的根，子节点为顶层的规则、@ 规则、声明和注释。
 */
public class CSSParseRootNode extends ParseRootNode
{
	public CSSParseRootNode(int start, int end)
	{
		super(start, end);
	}
}

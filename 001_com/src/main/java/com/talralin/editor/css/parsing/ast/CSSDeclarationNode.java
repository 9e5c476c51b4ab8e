package com.talralin.editor.css.parsing.ast;

/**
 * 声明，文本如 "color: red"（不含分号，区间含分号）；也包括不带块的语句，如 "@import 'a.css'"、Less 变量 "@c: red"、Less 混入调用。
 */
public class CSSDeclarationNode extends CSSNode
{
	public CSSDeclarationNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

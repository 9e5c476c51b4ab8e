package com.talralin.editor.css.parsing.ast;

/**
 * One comma-separated selector of a rule, with text such as "ul > li:hover".
 */
public class CSSSelectorNode extends CSSNode
{
	public CSSSelectorNode(int start, int end, String text)
	{
		super(start, end, text);
	}
}

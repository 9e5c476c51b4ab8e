package com.talralin.editor.js.parsing.ast;

/**
 * Message texts used by the syntax tree classes.
 */
public final class Messages
{
	public static final String JSPostUnaryOperatorNode_0 = "Unsupported postfix operator: "; //$NON-NLS-1$

	private Messages()
	{
	}
}

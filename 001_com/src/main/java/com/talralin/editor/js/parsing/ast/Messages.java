package com.talralin.editor.js.parsing.ast;

/**
 * 语法树类使用的消息文本。
 */
public final class Messages
{
	public static final String JSPostUnaryOperatorNode_0 = "Unsupported postfix operator: "; //$NON-NLS-1$

	private Messages()
	{
	}
}

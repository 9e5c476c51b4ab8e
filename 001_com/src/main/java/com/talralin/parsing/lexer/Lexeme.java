package com.talralin.parsing.lexer;

/**
 * 词法单元：类型、文本和文档中的区间（结束偏移包含在内）。
 */
public class Lexeme<T> extends Range
{
	private final T type;
	private final String text;

	public Lexeme(T type, int start, int end, String text)
	{
		super(start, end);
		this.type = type;
		this.text = text;
	}

	public T getType()
	{
		return type;
	}

	public String getText()
	{
		return text;
	}

	@Override
	public String toString()
	{
		return type + super.toString() + ": \"" + text + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	}
}

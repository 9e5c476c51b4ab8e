package com.talralin.parsing.lexer;

/**
 * A lexeme: type, text and range in the document (end offset inclusive).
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

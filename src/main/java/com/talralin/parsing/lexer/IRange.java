package com.talralin.parsing.lexer;

/**
 * A text range. The end offset is inclusive: length is end - start + 1, and (o, o-1) is an empty
 * range.
 */
public interface IRange
{
	int getStartingOffset();

	int getEndingOffset();

	int getLength();

	/**
	 * Returns true when offset lies within the range (both ends inclusive).
	 */
	boolean contains(int offset);
}

/*
 * Stores a start and an end offset, both inclusive, so length is end - start + 1 and contains
 * checks a closed interval; for example start 3, end 5 gives length 3, prints [3-5], and contains
 * 3 to 5 but not 6.
 */
package com.talralin.parsing.lexer;

/**
 * An immutable range, end offset inclusive.
 */
public class Range implements IRange
{
	private final int start;
	private final int end;

	public Range(int start, int end)
	{
		this.start = start;
		this.end = end;
	}

	public int getStartingOffset()
	{
		return start;
	}

	public int getEndingOffset()
	{
		return end;
	}

	public int getLength()
	{
		return end - start + 1;
	}

	public boolean contains(int offset)
	{
		return start <= offset && offset <= end;
	}

	@Override
	public String toString()
	{
		return "[" + start + "-" + end + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}

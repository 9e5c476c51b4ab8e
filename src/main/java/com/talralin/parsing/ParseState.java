/*
 * Holds the source and its starting offset. The one-argument constructor starts at 0, so node
 * offsets equal positions within the source.
 */
package com.talralin.parsing;

public class ParseState implements IParseState
{
	private final String source;
	private final int startingOffset;

	public ParseState(String source)
	{
		this(source, 0);
	}

	public ParseState(String source, int startingOffset)
	{
		this.source = source;
		this.startingOffset = startingOffset;
	}

	public String getSource()
	{
		return source;
	}

	public int getStartingOffset()
	{
		return startingOffset;
	}
}

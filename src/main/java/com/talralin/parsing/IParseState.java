package com.talralin.parsing;

/**
 * Input to one parse: the source text and its starting offset in the document (node offset =
 * starting offset + offset within the source).
 */
public interface IParseState
{
	String getSource();

	int getStartingOffset();
}

/*
 * A fixed name with its range, where the end offset is inclusive as in Range. toString returns the
 * name alone, and ParseNode.getNameNode builds one from the node's text and range.
 */
package com.talralin.parsing.ast;

import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Range;

public class NameNode implements INameNode
{
	private final String name;
	private final IRange range;

	public NameNode(String name, int start, int end)
	{
		this.name = name;
		this.range = new Range(start, end);
	}

	public String getName()
	{
		return name;
	}

	public IRange getNameRange()
	{
		return range;
	}

	@Override
	public String toString()
	{
		return name;
	}
}

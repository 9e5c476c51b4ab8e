/*
 * Marks a tree root: getRootNode stops at the first IParseRootNode it meets. The no-argument
 * constructor gives the empty range (0, -1).
 */
package com.talralin.parsing.ast;

public class ParseRootNode extends ParseNode implements IParseRootNode
{
	public ParseRootNode()
	{
		super();
	}

	public ParseRootNode(int start, int end)
	{
		super(start, end);
	}
}

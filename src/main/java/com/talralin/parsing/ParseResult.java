/*
 * Wraps the root node produced by one parse; ParserPoolFactory.parse returns this object.
 */
package com.talralin.parsing;

import com.talralin.parsing.ast.IParseRootNode;

public class ParseResult
{
	private final IParseRootNode rootNode;

	public ParseResult(IParseRootNode rootNode)
	{
		this.rootNode = rootNode;
	}

	public IParseRootNode getRootNode()
	{
		return rootNode;
	}
}

/*
 * Stores a regex literal's token text as a leaf, with the token's start and end as its range.
 */
package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * A regular expression literal.
 */
public class JSRegexNode extends JSPrimitiveNode
{
	public JSRegexNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.REGEX);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

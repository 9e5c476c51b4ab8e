package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * A JSX element (when setEnableJsx(true)), kept only as raw text, not broken down further.
 */
public class JSJsxNode extends JSPrimitiveNode
{
	public JSJsxNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.JSX);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

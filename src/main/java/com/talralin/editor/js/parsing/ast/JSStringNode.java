package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * A string or template literal. getText()/toString() give the quoted source text, getString() the
 * content without quotes and with escapes processed.
 */
public class JSStringNode extends JSPrimitiveNode
{
	public JSStringNode(Symbol symbol)
	{
		super(symbol, JSNodeTypes.STRING);
	}

	public String getString()
	{
		String text = getText();
		int end = text.length();
		if (end > 1 && text.charAt(end - 1) == text.charAt(0))
		{
			end--;
		}
		StringBuilder result = new StringBuilder();
		for (int i = 1; i < end; i++)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < end)
			{
				c = text.charAt(++i);
				c = (c == 'n') ? '\n' : (c == 't') ? '\t' : (c == 'r') ? '\r' : c;
			}
			result.append(c);
		}
		return result.toString();
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

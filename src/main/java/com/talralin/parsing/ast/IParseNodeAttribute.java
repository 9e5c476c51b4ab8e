package com.talralin.parsing.ast;

import com.talralin.parsing.lexer.IRange;

/**
 * A node attribute (HTML attribute). The value range includes the quotes.
 */
public interface IParseNodeAttribute
{
	String getName();

	String getValue();

	IRange getValueRange();
}

package com.talralin.parsing.ast;

import com.talralin.parsing.lexer.IRange;

/**
 * A node's name (function name, tag name and so on) and its range in the document.
 */
public interface INameNode
{
	String getName();

	IRange getNameRange();
}

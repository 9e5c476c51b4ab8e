package com.talralin.parsing;

/**
 * A language parser. ParserPoolFactory may pass a plain ParseState, so a parser must handle any
 * IParseState.
 */
public interface IParser
{
	ParseResult parse(IParseState parseState) throws Exception;
}

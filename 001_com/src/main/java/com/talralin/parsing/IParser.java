package com.talralin.parsing;

/**
 * 语言解析器。ParserPoolFactory 传入的可能是普通的 ParseState，解析器须能处理任意 IParseState。
 */
public interface IParser
{
	ParseResult parse(IParseState parseState) throws Exception;
}

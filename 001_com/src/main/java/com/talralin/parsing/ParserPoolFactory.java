package com.talralin.parsing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * 按内容类型（如 "com.talralin.contenttype.js"）取解析器并解析。各语言注册自己的解析器；每次解析
 * 都向 Supplier 取一个解析器，因此解析器不必线程安全。
 */
public final class ParserPoolFactory
{
	private static final Map<String, Supplier<? extends IParser>> PARSERS = new ConcurrentHashMap<String, Supplier<? extends IParser>>();

	private ParserPoolFactory()
	{
	}

	/**
	 * 为内容类型注册解析器，替换以前的注册。
	 */
	public static void register(String contentTypeId, Supplier<? extends IParser> parser)
	{
		PARSERS.put(contentTypeId, parser);
	}

	public static ParseResult parse(String contentTypeId, String source) throws Exception
	{
		return parse(contentTypeId, new ParseState(source));
	}

	public static ParseResult parse(String contentTypeId, String source, int startingOffset) throws Exception
	{
		return parse(contentTypeId, new ParseState(source, startingOffset));
	}

	/**
	 * @throws Exception 没有为该内容类型注册解析器，或解析失败
	 */
	public static ParseResult parse(String contentTypeId, IParseState parseState) throws Exception
	{
		Supplier<? extends IParser> parser = PARSERS.get(contentTypeId);
		if (parser == null)
		{
			throw new Exception("没有注册解析器: " + contentTypeId); //$NON-NLS-1$
		}
		return parser.get().parse(parseState);
	}
}

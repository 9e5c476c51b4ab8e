package com.talralin.parsing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Gets a parser by content type (e.g. "com.talralin.contenttype.js") and parses. Each language
 * registers its own parser; every parse asks the Supplier for a parser, so parsers need not be
 * thread-safe.
 */
public final class ParserPoolFactory
{
	private static final Map<String, Supplier<? extends IParser>> PARSERS = new ConcurrentHashMap<String, Supplier<? extends IParser>>();

	private ParserPoolFactory()
	{
	}

	/**
	 * Registers the parser for a content type, replacing any earlier registration.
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
	 * @throws Exception no parser registered for the content type, or the parse failed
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

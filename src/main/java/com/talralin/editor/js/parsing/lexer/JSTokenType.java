/*
 * Enumerates the JavaScript token kinds, each with a fixed numeric index and the text it is
 * written as, or a type name such as NUMBER for tokens whose text varies. A static map from that
 * text back to the constant lets a string for an operator or keyword be turned into its type, with
 * ERROR as the fallback. The keyword flag is worked out once per constant from its text. The
 * contextual keywords are a subset of the keywords that may also stand as names.
 */
package com.talralin.editor.js.parsing.lexer;

import java.util.HashMap;
import java.util.Map;

/**
 * JS token types. The indexes (getIndex) are fixed: VuePage compares tokens directly with the
 * numbers 0, 1, 4, 33, 35, 54 and 57.
 */
public enum JSTokenType
{
	EOF(0, "EOF"), IDENTIFIER(1, "IDENTIFIER"), LBRACKET(2, "["), FUNCTION(3, "function"), LPAREN(4, "("), LCURLY(5, "{"),
	NEW(6, "new"), THIS(7, "this"), NUMBER(8, "NUMBER"), STRING(9, "STRING"), REGEX(10, "REGEX"), NULL(11, "null"),
	TRUE(12, "true"), FALSE(13, "false"), PLUS_PLUS(14, "++"), MINUS_MINUS(15, "--"), PLUS(16, "+"), MINUS(17, "-"),
	EXCLAMATION(18, "!"), TILDE(19, "~"), TYPEOF(20, "typeof"), VOID(21, "void"), DELETE(22, "delete"), VAR(23, "var"),
	SEMICOLON(24, ";"), IF(25, "if"), DO(26, "do"), WHILE(27, "while"), FOR(28, "for"), CONTINUE(29, "continue"),
	BREAK(30, "break"), RETURN(31, "return"), WITH(32, "with"), COMMA(33, ","), SWITCH(34, "switch"), RPAREN(35, ")"),
	THROW(36, "throw"), TRY(37, "try"), DEBUGGER(38, "debugger"), RCURLY(39, "}"), RBRACKET(40, "]"), COLON(41, ":"),
	QUESTION(42, "?"), EQUAL(43, "="), STAR_EQUAL(44, "*="), FORWARD_SLASH_EQUAL(45, "/="), PERCENT_EQUAL(46, "%="),
	PLUS_EQUAL(47, "+="), MINUS_EQUAL(48, "-="), LESS_LESS_EQUAL(49, "<<="), GREATER_GREATER_EQUAL(50, ">>="),
	GREATER_GREATER_GREATER_EQUAL(51, ">>>="), AMPERSAND_EQUAL(52, "&="), CARET_EQUAL(53, "^="), DOT(54, "."),
	PIPE_EQUAL(55, "|="), INSTANCEOF(56, "instanceof"), IN(57, "in"), PIPE_PIPE(58, "||"), AMPERSAND_AMPERSAND(59, "&&"),
	PIPE(60, "|"), CARET(61, "^"), AMPERSAND(62, "&"), EQUAL_EQUAL(63, "=="), EXCLAMATION_EQUAL(64, "!="),
	EQUAL_EQUAL_EQUAL(65, "==="), EXCLAMATION_EQUAL_EQUAL(66, "!=="), LESS(67, "<"), GREATER(68, ">"),
	LESS_EQUAL(69, "<="), GREATER_EQUAL(70, ">="), LESS_LESS(71, "<<"), GREATER_GREATER(72, ">>"),
	GREATER_GREATER_GREATER(73, ">>>"), STAR(74, "*"), FORWARD_SLASH(75, "/"), PERCENT(76, "%"), CASE(77, "case"),
	DEFAULT(78, "default"), ELSE(79, "else"), CATCH(80, "catch"), FINALLY(81, "finally"), GET(82, "get"), SET(83, "set"),
	CLASS(84, "class"), EXTENDS(85, "extends"), SUPER(86, "super"), STATIC(87, "static"), LET(88, "let"),
	CONST(89, "const"), IMPORT(90, "import"), EXPORT(91, "export"), FROM(92, "from"), AS(93, "as"), OF(94, "of"),
	ARROW(95, "=>"), DOT_DOT_DOT(96, "..."), TEMPLATE(97, "TEMPLATE"), ASYNC(98, "async"), AWAIT(99, "await"),
	YIELD(100, "yield"), STAR_STAR(101, "**"), STAR_STAR_EQUAL(102, "**="), QUESTION_QUESTION(103, "??"),
	QUESTION_DOT(104, "?."), SINGLELINE_COMMENT(105, "SINGLELINE_COMMENT"), MULTILINE_COMMENT(106, "MULTILINE_COMMENT"),
	SDOC(107, "SDOC"), ERROR(108, "ERROR");

	/**
	 * Keyed by each constant's text. The texts here are all distinct, so every constant can be
	 * reached, and a type-name text such as "NUMBER" maps back to its own constant.
	 */
	private static final Map<String, JSTokenType> NAME_MAP = new HashMap<String, JSTokenType>();

	/**
	 * Enum constants are initialized before the other static members, so values() is complete when
	 * this block runs.
	 */
	static
	{
		for (JSTokenType type : values())
		{
			NAME_MAP.put(type._name, type);
		}
	}

	/**
	 * The index is given explicitly rather than taken from ordinal(), so reordering the constants
	 * leaves getIndex unchanged; the values 0 to 108 fit in a short.
	 */
	private short _index;
	private String _name;
	private boolean _keyword;

	private JSTokenType(int index, String name)
	{
		this._index = (short) index;
		this._name = name;
		// Only texts made entirely of lowercase letters count: "function" and "instanceof" are
		// keywords, while "EOF", "IDENTIFIER" and operators such as "=>" are not.
		this._keyword = name.matches("[a-z]+"); //$NON-NLS-1$
	}

	/**
	 * Looks up by token text (operator, keyword) or type name; ERROR if not found.
	 */
	public static JSTokenType get(String name)
	{
		JSTokenType result = NAME_MAP.get(name);
		// An unknown text and the text "ERROR" both give ERROR, so a caller cannot tell them
		// apart.
		return (result == null) ? ERROR : result;
	}

	/**
	 * A contextual keyword (get, set, from, as, of, async and so on) may also serve as an
	 * identifier where a name is expected.
	 */
	public boolean isContextualKeyword()
	{
		// Every constant listed here also has an all-lowercase text, so isKeyword is true for each
		// of them as well.
		switch (this)
		{
			case GET:
			case SET:
			case FROM:
			case AS:
			case OF:
			case ASYNC:
			case AWAIT:
			case YIELD:
			case STATIC:
			case LET:
				return true;
			default:
				return false;
		}
	}

	/**
	 * A keyword (a token whose text is all lowercase letters).
	 */
	public boolean isKeyword()
	{
		return _keyword;
	}

	public short getIndex()
	{
		return _index;
	}

	public String getName()
	{
		return _name;
	}
}

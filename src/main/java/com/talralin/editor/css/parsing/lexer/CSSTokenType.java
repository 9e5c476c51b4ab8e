package com.talralin.editor.css.parsing.lexer;

/**
 * Lexeme types produced by CSSTokenScanner (Less, SCSS and Stylus syntax is split into these types
 * too).
 */
public enum CSSTokenType
{
	/** "/* … *&#47;", and a dialect's "//" line comment */
	COMMENT,
	DOUBLE_QUOTED_STRING, SINGLE_QUOTED_STRING,
	/**
	 * The whole parenthesized part right after a name, from "(" to the matching ")", e.g. "(1, 2,
	 * 3)" in "rgb(1, 2, 3)"; the function name is the lexeme before it. When unclosed, stops before
	 * "{", "}" or the end of the text.
	 */
	FUNCTION,
	/**
	 * Identifier (property name, element name, keyword value); Less "@{x}" and SCSS "#{x}"
	 * interpolation count too
	 */
	IDENTIFIER,
	/** ".name"; a lone "." is also CLASS */
	CLASS,
	/** "#name": an id in a selector, a hex color in a value */
	ID,
	/** A number with its unit, e.g. "12px", "-1.5em", "50%" */
	NUMBER,
	/** "!important", "!default" */
	IMPORTANT,
	/** Other "@name", e.g. "@supports", a Less variable "@color" */
	AT_RULE, IMPORT, MEDIA, PAGE, FONTFACE, KEYFRAMES, CHARSET,
	COLON, SEMICOLON, COMMA, LCURLY, RCURLY, LBRACKET, RBRACKET, RPAREN,
	EQUAL, GREATER, PLUS, TILDE, STAR, SLASH,
	/** Other single characters, e.g. "&", "$", "|" */
	OTHER
}

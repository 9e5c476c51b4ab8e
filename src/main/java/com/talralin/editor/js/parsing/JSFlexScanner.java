/*
 * Turns a source string into beaver Symbols one token at a time. Each scanToken call first skips
 * whitespace and comments, saving each comment in fComments, then picks an identifier, number,
 * string, template, regex or operator scan by the first character; each scan advances the shared
 * index fPos. Positions are local indexes plus fOffset, with inclusive ends. fLast holds the type
 * of the last returned token, and regexAllowed reads it to tell division from a regex. setSource
 * resets all state, and reset lets a caller resume at another index with a chosen previous type.
 */
package com.talralin.editor.js.parsing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import beaver.Scanner;
import beaver.Symbol;

import com.talralin.editor.js.parsing.lexer.JSTokenType;

/**
 * JS lexical scanner. Each token is a Symbol: id is {@link JSTokenType#getIndex()}, value is the
 * token text, start/end are offsets (end inclusive). Comments are not returned as tokens but
 * collected in {@link #getComments()}. A slash is taken as division or a regex by the previous
 * token; a template string (with ${...}) is one TEMPLATE token.
 */
public class JSFlexScanner extends Scanner
{
	/**
	 * Empty by default, so scanning before setSource returns EOF at once.
	 */
	private String fSource = ""; //$NON-NLS-1$
	private int fPos;
	private int fOffset;
	private JSTokenType fLast;
	private List<Symbol> fComments = new ArrayList<Symbol>();

	/**
	 * Maps a Symbol id back to its type; every getIndex() must be below the number of constants,
	 * or the static block fails.
	 */
	private static final JSTokenType[] TYPES = new JSTokenType[JSTokenType.values().length];

	static
	{
		for (JSTokenType type : JSTokenType.values())
		{
			TYPES[type.getIndex()] = type;
		}
	}

	/**
	 * The token's type (by the Symbol's id).
	 */
	static JSTokenType typeOf(Symbol token)
	{
		return TYPES[token.getId()];
	}

	public void setSource(String source)
	{
		setSource(source, 0);
	}

	/**
	 * Sets the source text; offset is added to every token position (document coordinates).
	 */
	void setSource(String source, int offset)
	{
		fSource = (source == null) ? "" : source; //$NON-NLS-1$
		fOffset = offset;
		fPos = 0;
		fLast = null;
		fComments.clear();
	}

	List<Symbol> getComments()
	{
		return fComments;
	}

	String getSource()
	{
		return fSource;
	}

	/**
	 * Continues scanning from local position pos (used after skipping JSX).
	 */
	void reset(int pos, JSTokenType last)
	{
		fPos = pos;
		fLast = last;
	}

	@Override
	public Symbol nextToken() throws IOException, Scanner.Exception
	{
		return scanToken();
	}

	/**
	 * Reads the next token; scanning a token never fails
	 */
	public Symbol scanToken()
	{
		skipWhitespaceAndComments();
		int len = fSource.length();
		if (fPos >= len)
		{
			// An empty range at the end of the text: with offset 10 and length 5 it starts at 15
			// and ends at 14.
			return new Symbol(JSTokenType.EOF.getIndex(), fOffset + len, fOffset + len - 1, ""); //$NON-NLS-1$
		}
		int start = fPos;
		char c = fSource.charAt(fPos);
		JSTokenType type;
		if (Character.isJavaIdentifierStart(c) || c == '\\')
		{
			while (fPos < len && (Character.isJavaIdentifierPart(fSource.charAt(fPos)) || fSource.charAt(fPos) == '\\'))
			{
				fPos++;
			}
			type = JSTokenType.get(fSource.substring(start, fPos));
			// A word that get does not map to a keyword, and a contextual keyword, both become
			// IDENTIFIER so they can still be used as names.
			if (!type.isKeyword() || type.isContextualKeyword())
			{
				type = JSTokenType.IDENTIFIER;
			}
		}
		else if (Character.isDigit(c) || (c == '.' && fPos + 1 < len && Character.isDigit(fSource.charAt(fPos + 1))))
		{
			// A leading '.' followed by a digit, as in ".5", also starts a number.
			scanNumber();
			type = JSTokenType.NUMBER;
		}
		else if (c == '"' || c == '\'')
		{
			scanString(c);
			type = JSTokenType.STRING;
		}
		else if (c == '`')
		{
			scanTemplate();
			type = JSTokenType.TEMPLATE;
		}
		else if (c == '/' && regexAllowed())
		{
			scanRegex();
			type = JSTokenType.REGEX;
		}
		else
		{
			type = scanOperator();
		}
		// Must be set for every token, because the next slash is judged by it.
		fLast = type;
		return new Symbol(type.getIndex(), fOffset + start, fOffset + fPos - 1, fSource.substring(start, fPos));
	}

	private void skipWhitespaceAndComments()
	{
		int len = fSource.length();
		while (fPos < len)
		{
			char c = fSource.charAt(fPos);
			if (Character.isWhitespace(c) || c == '\uFEFF')
			{
				fPos++;
			}
			else if (c == '/' && fPos + 1 < len && fSource.charAt(fPos + 1) == '/')
			{
				int start = fPos;
				while (fPos < len && fSource.charAt(fPos) != '\n' && fSource.charAt(fPos) != '\r')
				{
					fPos++;
				}
				addComment(JSTokenType.SINGLELINE_COMMENT, start);
			}
			else if (c == '/' && fPos + 1 < len && fSource.charAt(fPos + 1) == '*')
			{
				int start = fPos;
				int end = fSource.indexOf("*/", fPos + 2); //$NON-NLS-1$
				// An unclosed block comment runs to the end of the text.
				fPos = (end < 0) ? len : end + 2;
				boolean doc = fSource.startsWith("/**", start) && fPos - start > 4; //$NON-NLS-1$
				addComment(doc ? JSTokenType.SDOC : JSTokenType.MULTILINE_COMMENT, start);
			}
			else
			{
				break;
			}
		}
	}

	private void addComment(JSTokenType type, int start)
	{
		fComments.add(new Symbol(type.getIndex(), fOffset + start, fOffset + fPos - 1, fSource.substring(start, fPos)));
	}

	private boolean regexAllowed()
	{
		if (fLast == null)
		{
			return true;
		}
		// A slash after a token that ends an operand is division ("a / b"); after anything else,
		// such as "(" in "(/x/)", it starts a regex.
		switch (fLast)
		{
			case IDENTIFIER:
			case NUMBER:
			case STRING:
			case TEMPLATE:
			case REGEX:
			case THIS:
			case SUPER:
			case NULL:
			case TRUE:
			case FALSE:
			case RPAREN:
			case RBRACKET:
			case RCURLY:
			case PLUS_PLUS:
			case MINUS_MINUS:
				return false;
			default:
				return !fLast.isContextualKeyword();
		}
	}

	private void scanNumber()
	{
		int len = fSource.length();
		// With a 0x, 0o or 0b prefix a sign is never taken, so "0x1e+2" stops before '+' because
		// 'e' is a hex digit there.
		boolean radix = fSource.charAt(fPos) == '0' && fPos + 1 < len && "xXoObB".indexOf(fSource.charAt(fPos + 1)) >= 0; //$NON-NLS-1$
		if (radix)
		{
			fPos += 2;
		}
		while (fPos < len)
		{
			char c = fSource.charAt(fPos);
			if (Character.isLetterOrDigit(c) || c == '.' || c == '_')
			{
				fPos++;
			}
			else if ((c == '+' || c == '-') && !radix && (fSource.charAt(fPos - 1) == 'e' || fSource.charAt(fPos - 1) == 'E'))
			{
				// An exponent sign: in "1e+5" the '+' follows 'e' and stays in the number.
				fPos++;
			}
			else
			{
				break;
			}
		}
	}

	/**
	 * A string left unclosed at the end of a line stops at the line end.
	 */
	private void scanString(char quote)
	{
		int len = fSource.length();
		fPos++;
		while (fPos < len)
		{
			char c = fSource.charAt(fPos);
			// An escape skips two characters, so \" does not close the string; a backslash as the
			// last character is read as an ordinary one.
			if (c == '\\' && fPos + 1 < len)
			{
				fPos += 2;
				continue;
			}
			// The line break is left unconsumed and ends the token.
			if (c == '\n' || c == '\r')
			{
				return;
			}
			fPos++;
			if (c == quote)
			{
				return;
			}
		}
	}

	private void scanTemplate()
	{
		int len = fSource.length();
		fPos++;
		while (fPos < len)
		{
			char c = fSource.charAt(fPos);
			if (c == '\\')
			{
				fPos += 2;
			}
			else if (c == '`')
			{
				fPos++;
				return;
			}
			else if (c == '$' && fPos + 1 < len && fSource.charAt(fPos + 1) == '{')
			{
				fPos += 2;
				int depth = 1;
				// Counts braces inside ${...}; quoted strings and nested templates are scanned
				// whole so their braces are not counted.
				while (fPos < len && depth > 0)
				{
					char d = fSource.charAt(fPos);
					if (d == '{')
					{
						depth++;
					}
					else if (d == '}')
					{
						depth--;
					}
					if (d == '\'' || d == '"')
					{
						scanString(d);
					}
					else if (d == '`')
					{
						scanTemplate();
					}
					else
					{
						fPos++;
					}
				}
			}
			else
			{
				fPos++;
			}
		}
		// A backslash as the last character moves fPos one past the end; this pulls it back.
		fPos = Math.min(fPos, len);
	}

	private void scanRegex()
	{
		int len = fSource.length();
		boolean inClass = false;
		fPos++;
		while (fPos < len)
		{
			char c = fSource.charAt(fPos);
			if (c == '\n' || c == '\r')
			{
				break;
			}
			fPos++;
			if (c == '\\')
			{
				fPos = Math.min(fPos + 1, len);
			}
			else if (c == '[')
			{
				// Inside [...] a slash does not end the regex, so /[/]/ is one token.
				inClass = true;
			}
			else if (c == ']')
			{
				inClass = false;
			}
			else if (c == '/' && !inClass)
			{
				// Letters after the closing slash are the flags.
				while (fPos < len && Character.isLetter(fSource.charAt(fPos)))
				{
					fPos++;
				}
				break;
			}
		}
	}

	/**
	 * The longest matching operator; an unknown character becomes an ERROR token.
	 */
	private JSTokenType scanOperator()
	{
		// Tries the longest text first, four characters down to one, so ">>>=" wins over ">>>" and
		// ">>"; matches that are keywords are rejected.
		for (int n = Math.min(4, fSource.length() - fPos); n > 0; n--)
		{
			JSTokenType type = JSTokenType.get(fSource.substring(fPos, fPos + n));
			if (type != JSTokenType.ERROR && !type.isKeyword())
			{
				// "?." followed by a digit is the conditional operator
				if (type == JSTokenType.QUESTION_DOT && fPos + 2 < fSource.length() && Character.isDigit(fSource.charAt(fPos + 2)))
				{
					continue;
				}
				fPos += n;
				return type;
			}
		}
		// One character is consumed so scanning still moves forward.
		fPos++;
		return JSTokenType.ERROR;
	}
}

package com.talralin.editor.html;

import com.talralin.editor.html.parsing.lexer.HTMLTokenType;
import com.talralin.parsing.lexer.Lexeme;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Scanner for the inside of a tag. Token data is an HTMLTokenType: a quoted attribute value with
 * its quotes is one token, the "=" before a value is a token of its own; a name right after "&lt;"
 * or "&lt;/" is TAG_NAME, one right after "=" is ATTR_VALUE, the rest are ATTRIBUTE.
 */
public class HTMLTagScanner extends RuleBasedScanner
{
	private final Map<HTMLTokenType, IToken> fTokens = new EnumMap<HTMLTokenType, IToken>(HTMLTokenType.class);
	private HTMLTokenType fLastType;

	/**
	 * @param returnWhitespace
	 *            when true, whitespace is returned as WHITESPACE tokens, otherwise as
	 *            Token.WHITESPACE (no lexeme)
	 */
	public HTMLTagScanner(boolean returnWhitespace)
	{
		for (HTMLTokenType type : HTMLTokenType.values())
		{
			fTokens.put(type, new Token(type));
		}
		setRules(new IRule[] {
				new WhitespaceRule(c -> Character.isWhitespace(c),
						returnWhitespace ? fTokens.get(HTMLTokenType.WHITESPACE) : Token.WHITESPACE),
				new MultiLineRule("\"", "\"", fTokens.get(HTMLTokenType.DOUBLE_QUOTED_STRING), (char) 0, true),
				new MultiLineRule("'", "'", fTokens.get(HTMLTokenType.SINGLE_QUOTED_STRING), (char) 0, true),
				this::evaluateTagPart });
	}

	@Override
	public void setRange(IDocument document, int offset, int length)
	{
		super.setRange(document, offset, length);
		fLastType = null;
	}

	@Override
	public IToken nextToken()
	{
		IToken token = super.nextToken();
		if (token.getData() instanceof HTMLTokenType && token.getData() != HTMLTokenType.WHITESPACE)
		{
			fLastType = (HTMLTokenType) token.getData();
		}
		return token;
	}

	/**
	 * Scans one tag from start (at the "&lt;") up to and including "&gt;" or "/&gt;"; stops at the
	 * next "&lt;" tag start or the end of the text.
	 */
	public List<Lexeme<HTMLTokenType>> scanTag(IDocument document, int start)
	{
		List<Lexeme<HTMLTokenType>> result = new ArrayList<Lexeme<HTMLTokenType>>();
		setRange(document, start, document.getLength() - start);
		for (IToken token = nextToken(); !token.isEOF(); token = nextToken())
		{
			if (!(token.getData() instanceof HTMLTokenType))
			{
				continue;
			}
			HTMLTokenType type = (HTMLTokenType) token.getData();
			if (!result.isEmpty() && (type == HTMLTokenType.START_TAG || type == HTMLTokenType.END_TAG))
			{
				break;
			}
			int offset = getTokenOffset();
			try
			{
				result.add(new Lexeme<HTMLTokenType>(type, offset, offset + getTokenLength() - 1,
						document.get(offset, getTokenLength())));
			}
			catch (BadLocationException e)
			{
				break;
			}
			if (type == HTMLTokenType.TAG_END || type == HTMLTokenType.SELF_CLOSING)
			{
				break;
			}
		}
		return result;
	}

	/**
	 * Punctuation (&lt; &lt;/ &gt; /&gt; =), names and unquoted values.
	 */
	private IToken evaluateTagPart(ICharacterScanner scanner)
	{
		int c = scanner.read();
		switch (c)
		{
			case '<':
				if (scanner.read() == '/')
				{
					return fTokens.get(HTMLTokenType.END_TAG);
				}
				scanner.unread();
				return fTokens.get(HTMLTokenType.START_TAG);
			case '>':
				return fTokens.get(HTMLTokenType.TAG_END);
			case '=':
				return fTokens.get(HTMLTokenType.EQUAL);
			case '/':
				if (scanner.read() == '>')
				{
					return fTokens.get(HTMLTokenType.SELF_CLOSING);
				}
				scanner.unread();
				break;
			default:
				break;
		}
		int length = 0;
		while (c != ICharacterScanner.EOF && !Character.isWhitespace(c) && "<>\"'=".indexOf(c) < 0)
		{
			if (c == '/')
			{
				int next = scanner.read();
				scanner.unread();
				if (next == '>')
				{
					break;
				}
			}
			length++;
			c = scanner.read();
		}
		scanner.unread();
		if (length == 0)
		{
			return Token.UNDEFINED;
		}
		if (fLastType == HTMLTokenType.START_TAG || fLastType == HTMLTokenType.END_TAG)
		{
			return fTokens.get(HTMLTokenType.TAG_NAME);
		}
		return fTokens.get(fLastType == HTMLTokenType.EQUAL ? HTMLTokenType.ATTR_VALUE : HTMLTokenType.ATTRIBUTE);
	}
}

/*
 * Splits CSS, Less, SCSS and Stylus text into tokens whose data is a CSSTokenType, for the lexeme
 * provider that the parser and the indexer use. The constructor builds one ordered rule list.
 * RuleBasedScanner tries the rules in that order at each position, and the first rule returning a
 * token wins, so the order settles cases such as "-1" against an identifier or ".5" against a
 * class. Any character that no rule accepts becomes an OTHER token.
 */
package com.talralin.editor.css.parsing;

import com.talralin.editor.css.internal.text.rules.IdentifierWithPrefixDetector;
import com.talralin.editor.css.parsing.lexer.CSSTokenType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * CSS token scanner that can also split Less, SCSS and Stylus. Token data is a CSSTokenType;
 * whitespace returns Token.WHITESPACE. Dialects override createVarWordsRule() to add variable
 * syntax (e.g. "$width", "&-item"), placed before the other word rules.
 */
public class CSSTokenScanner extends RuleBasedScanner
{
	public CSSTokenScanner()
	{
		List<IRule> rules = new ArrayList<IRule>();
		rules.add(new WhitespaceRule(Character::isWhitespace));
		// breaksOnEOF is true, so an unclosed comment runs to the end of the text and is still a
		// COMMENT. It is tried before the "//" rule and before CharRule's "/".
		rules.add(new MultiLineRule("/*", "*/", createToken(CSSTokenType.COMMENT), (char) 0, true)); //$NON-NLS-1$ //$NON-NLS-2$
		rules.add(new EndOfLineRule("//", createToken(CSSTokenType.COMMENT))); //$NON-NLS-1$
		// The backslash escapes the quote; an unclosed string at the end of the text still gives a
		// string token.
		rules.add(new SingleLineRule("\"", "\"", createToken(CSSTokenType.DOUBLE_QUOTED_STRING), '\\', true)); //$NON-NLS-1$ //$NON-NLS-2$
		rules.add(new SingleLineRule("'", "'", createToken(CSSTokenType.SINGLE_QUOTED_STRING), '\\', true)); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the parenthesized part is taken, so in "rgb(0,0,0)" the name "rgb" is a separate
		// IDENTIFIER before the FUNCTION token. This rule never gives a "(" back, which is why
		// CharRule has no "(" entry.
		rules.add(new FunctionRule(createToken(CSSTokenType.FUNCTION)));
		// interpolation: Less "@{name}", SCSS "#{$name}"
		rules.add(new SingleLineRule("@{", "}", createToken(CSSTokenType.IDENTIFIER))); //$NON-NLS-1$ //$NON-NLS-2$
		// Both interpolation rules come before the '@' and '#' word rules, which would otherwise
		// take "@" or "#" alone and leave the braces as separate tokens.
		rules.add(new SingleLineRule("#{", "}", createToken(CSSTokenType.IDENTIFIER))); //$NON-NLS-1$ //$NON-NLS-2$
		// This runs before the subclass constructor body, so an override cannot rely on the
		// subclass's own instance fields being set.
		IRule varRule = createVarWordsRule();
		if (varRule != null)
		{
			rules.add(varRule);
		}
		// Placed before the word rules so that "-1" and ".5em" become numbers rather than an
		// identifier or a class. "-webkit-x" and ".x" are given back and reach those word rules.
		rules.add(new NumberRule(createToken(CSSTokenType.NUMBER)));

		// Case is ignored, so "@MEDIA" also gives MEDIA. Any other @-word, such as a Less
		// variable, gets the default AT_RULE token.
		WordRule atRule = new WordRule(new IdentifierWithPrefixDetector('@'), createToken(CSSTokenType.AT_RULE), true);
		atRule.addWord("@import", createToken(CSSTokenType.IMPORT)); //$NON-NLS-1$
		atRule.addWord("@media", createToken(CSSTokenType.MEDIA)); //$NON-NLS-1$
		atRule.addWord("@page", createToken(CSSTokenType.PAGE)); //$NON-NLS-1$
		atRule.addWord("@font-face", createToken(CSSTokenType.FONTFACE)); //$NON-NLS-1$
		atRule.addWord("@charset", createToken(CSSTokenType.CHARSET)); //$NON-NLS-1$
		IToken keyframes = createToken(CSSTokenType.KEYFRAMES);
		for (String prefix : new String[] { "", "-webkit-", "-moz-", "-o-", "-ms-" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		{
			atRule.addWord("@" + prefix + "keyframes", keyframes); //$NON-NLS-1$ //$NON-NLS-2$
		}
		rules.add(atRule);
		// A lone "." or "#" still matches, as a one-character CLASS or ID token.
		rules.add(new WordRule(new IdentifierWithPrefixDetector('.'), createToken(CSSTokenType.CLASS)));
		rules.add(new WordRule(new IdentifierWithPrefixDetector('#'), createToken(CSSTokenType.ID)));
		rules.add(new WordRule(new IdentifierWithPrefixDetector('!'), createToken(CSSTokenType.IMPORTANT)));
		rules.add(new WordRule(new IdentifierDetector(), createToken(CSSTokenType.IDENTIFIER)));
		// Inner rather than static because it calls the overridable createToken.
		rules.add(new CharRule());
		setRules(rules.toArray(new IRule[rules.size()]));
		setDefaultReturnToken(createToken(CSSTokenType.OTHER));
	}

	/**
	 * The dialect's variable rule; plain CSS has none and returns null. Called during construction.
	 */
	protected IRule createVarWordsRule()
	{
		return null;
	}

	/**
	 * A token whose data is type. Called during construction.
	 */
	protected IToken createToken(CSSTokenType type)
	{
		return new Token(type);
	}

	private static class IdentifierDetector implements IWordDetector
	{
		public boolean isWordStart(char c)
		{
			return Character.isLetter(c) || c == '_' || c == '-' || c == '\\';
		}

		public boolean isWordPart(char c)
		{
			return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '\\';
		}
	}

	/**
	 * "(" to the matching ")", skipping parentheses in quotes; when unclosed, stops before "{", "}"
	 * or the end of the text.
	 */
	private static class FunctionRule implements IRule
	{
		private final IToken fToken;

		FunctionRule(IToken token)
		{
			fToken = token;
		}

		public IToken evaluate(ICharacterScanner scanner)
		{
			if (scanner.read() != '(')
			{
				scanner.unread();
				return Token.UNDEFINED;
			}
			int depth = 1;
			int quote = 0;
			// Example: "(calc(1px + 2px))" moves depth 1, 2, 1, 0 and ends after the last ")".
			while (depth > 0)
			{
				int c = scanner.read();
				// RuleBasedScanner.read() advances even when it returns EOF, so the stop character
				// is given back. An unquoted brace ends the token, so block structure survives an
				// unclosed "(".
				if (c == ICharacterScanner.EOF || (quote == 0 && (c == '{' || c == '}')))
				{
					scanner.unread();
					break;
				}
				if (quote != 0)
				{
					// A line break also ends a quote, so an unclosed quote cannot swallow later
					// lines; the character after a backslash is skipped.
					if (c == quote || c == '\n')
					{
						quote = 0;
					}
					else if (c == '\\' && scanner.read() == ICharacterScanner.EOF)
					{
						scanner.unread();
					}
				}
				else if (c == '"' || c == '\'')
				{
					quote = c;
				}
				else if (c == '(')
				{
					depth++;
				}
				else if (c == ')')
				{
					depth--;
				}
			}
			return fToken;
		}
	}

	/**
	 * A number and the unit or "%" right after it, e.g. "12px", ".5em", "-1".
	 */
	private static class NumberRule implements IRule
	{
		private final IToken fToken;

		NumberRule(IToken token)
		{
			fToken = token;
		}

		public IToken evaluate(ICharacterScanner scanner)
		{
			// Counts the characters read so that a failed match unreads all of them; for example,
			// "-x" reads two and gives two back.
			int read = 1;
			int c = scanner.read();
			if (c == '-')
			{
				c = scanner.read();
				read++;
			}
			if (c == '.')
			{
				c = scanner.read();
				read++;
			}
			if (!Character.isDigit(c))
			{
				for (int i = 0; i < read; i++)
				{
					scanner.unread();
				}
				return Token.UNDEFINED;
			}
			// The first digit is already consumed. The loop takes letters, digits, '.' and '%', so
			// "1.5px" and "50%" are single tokens, and it gives back the first other character.
			do
			{
				c = scanner.read();
			}
			while (c != ICharacterScanner.EOF && (Character.isLetterOrDigit(c) || c == '.' || c == '%'));
			scanner.unread();
			return fToken;
		}
	}

	/**
	 * Single-character punctuation.
	 */
	private class CharRule implements IRule
	{
		/**
		 * Indexed by character code; a null slot means the character is not punctuation here.
		 */
		private final IToken[] fTokens = new IToken[128];

		CharRule()
		{
			// Characters and types pair up by position, so both must change together.
			String chars = ":;,{}[])=>+~*/"; //$NON-NLS-1$
			CSSTokenType[] types = { CSSTokenType.COLON, CSSTokenType.SEMICOLON, CSSTokenType.COMMA,
					CSSTokenType.LCURLY, CSSTokenType.RCURLY, CSSTokenType.LBRACKET, CSSTokenType.RBRACKET,
					CSSTokenType.RPAREN, CSSTokenType.EQUAL, CSSTokenType.GREATER, CSSTokenType.PLUS,
					CSSTokenType.TILDE, CSSTokenType.STAR, CSSTokenType.SLASH };
			for (int i = 0; i < types.length; i++)
			{
				fTokens[chars.charAt(i)] = createToken(types[i]);
			}
		}

		public IToken evaluate(ICharacterScanner scanner)
		{
			int c = scanner.read();
			// c >= 0 excludes EOF. Unlisted and non-ASCII characters are given back and end as the
			// default OTHER token.
			if (c >= 0 && c < fTokens.length && fTokens[c] != null)
			{
				return fTokens[c];
			}
			scanner.unread();
			return Token.UNDEFINED;
		}
	}
}

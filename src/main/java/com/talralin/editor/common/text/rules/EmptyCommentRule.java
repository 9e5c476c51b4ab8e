package com.talralin.editor.common.text.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Matches the empty comment "/**&#47;", so that it is not taken as the start of a doc comment "/**"
 * and swallows the text after it.
 */
public class EmptyCommentRule implements IPredicateRule
{
	private static final String EMPTY_COMMENT = "/**/"; //$NON-NLS-1$

	private final IToken fToken;

	public EmptyCommentRule(IToken token)
	{
		fToken = token;
	}

	public IToken getSuccessToken()
	{
		return fToken;
	}

	public IToken evaluate(ICharacterScanner scanner)
	{
		for (int i = 0; i < EMPTY_COMMENT.length(); i++)
		{
			if (scanner.read() != EMPTY_COMMENT.charAt(i))
			{
				for (; i >= 0; i--)
				{
					scanner.unread();
				}
				return Token.UNDEFINED;
			}
		}
		return fToken;
	}

	public IToken evaluate(ICharacterScanner scanner, boolean resume)
	{
		return evaluate(scanner);
	}
}

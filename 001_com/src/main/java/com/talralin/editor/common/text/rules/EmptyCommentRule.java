package com.talralin.editor.common.text.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * 匹配空注释 "/**&#47;"，以免它被当作文档注释 "/**" 的开头而吞掉后面的文本。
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

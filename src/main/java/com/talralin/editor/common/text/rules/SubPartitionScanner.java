/*
 * Produces sub-partition tokens by trying each predicate rule, in array order, at the scanner's
 * current position and returning the first defined token. When no rule matches, it consumes one
 * character and returns the default token, or Token.EOF at the end of input.
 */
package com.talralin.editor.common.text.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class SubPartitionScanner implements ISubPartitionScanner
{
	private final IPredicateRule[] fRules;
	private final String[] fContentTypes;
	private final IToken fDefaultToken;

	public SubPartitionScanner(IPredicateRule[] rules, String[] contentTypes, IToken defaultToken)
	{
		fRules = rules;
		fContentTypes = contentTypes;
		fDefaultToken = defaultToken;
	}

	public String[] getContentTypes()
	{
		return fContentTypes;
	}

	public IToken nextToken(ICharacterScanner scanner)
	{
		for (IPredicateRule rule : fRules)
		{
			// All rules share one scanner, so a rule that fails has to unread what it read;
			// otherwise the next rule starts at the wrong position.
			IToken token = rule.evaluate(scanner);
			if (!token.isUndefined())
			{
				return token;
			}
		}
		// Reading one character here guarantees progress, so a caller that loops on nextToken
		// can't stall on text that no rule matches.
		return (scanner.read() == ICharacterScanner.EOF) ? Token.EOF : fDefaultToken;
	}
}

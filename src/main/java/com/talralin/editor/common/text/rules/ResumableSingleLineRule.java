package com.talralin.editor.common.text.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;

/**
 * A resumable single-line rule (e.g. strings). When the partitioner resumes mid-partition after an
 * edit, it goes back to the partition start and matches it whole, so escapes and the terminator are
 * recognized correctly (JFace's PatternRule only looks for the terminator from the middle).
 */
public class ResumableSingleLineRule extends SingleLineRule
{
	public ResumableSingleLineRule(String startSequence, String endSequence, IToken token, char escapeCharacter,
			boolean breaksOnEOF)
	{
		super(startSequence, endSequence, token, escapeCharacter, breaksOnEOF);
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume)
	{
		if (resume && scanner instanceof RuleBasedScanner)
		{
			// when the partition scanner resumes, the token start is the partition start
			for (int i = ((RuleBasedScanner) scanner).getTokenLength(); i > 0; i--)
			{
				scanner.unread();
			}
			resume = false;
		}
		return super.evaluate(scanner, resume);
	}
}

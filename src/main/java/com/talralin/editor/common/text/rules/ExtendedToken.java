package com.talralin.editor.common.text.rules;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Token of a resumable partition rule (ResumableSingleLineRule). Its data is that of the wrapped
 * token; the partitioner finds the rule to resume from the data (the partition type).
 */
public class ExtendedToken extends Token
{
	public ExtendedToken(IToken token)
	{
		super(token.getData());
	}
}

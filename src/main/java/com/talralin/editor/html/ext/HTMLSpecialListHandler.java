/*
 * A special-list handler whose proposal computation adds nothing and leaves the result set
 * unchanged.
 */
package com.talralin.editor.html.ext;

import com.talralin.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class HTMLSpecialListHandler  extends CommonSpecialListHandler
{

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,
			boolean isHTML)
	{
	}

	
}

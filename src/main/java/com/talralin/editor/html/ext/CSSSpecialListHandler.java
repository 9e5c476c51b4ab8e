/*
 * Adds no proposals; each completion request only prints the replace range to standard output.
 */
package com.talralin.editor.html.ext;

import com.talralin.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CSSSpecialListHandler extends CommonSpecialListHandler {

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange,
			Set<ICompletionProposal> result, boolean isHTML) {
		System.out.println(repalceRange);
	}

}

/*
 * A special-list handler that produces no proposals; its compute method leaves the result set
 * unchanged.
 */
package com.talralin.editor.html.ext;

import com.talralin.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class TimeSpecialListHandler extends CommonSpecialListHandler {

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {
	}

}

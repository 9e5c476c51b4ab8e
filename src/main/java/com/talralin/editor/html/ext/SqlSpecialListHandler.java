/*
 * Handler for SQL values that adds no proposals, leaving the result set as it was.
 */
package com.talralin.editor.html.ext;

import com.talralin.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class SqlSpecialListHandler extends CommonSpecialListHandler {

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {

	}

}

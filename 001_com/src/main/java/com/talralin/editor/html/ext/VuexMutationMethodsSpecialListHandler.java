package com.talralin.editor.html.ext;

import com.talralin.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * store.commit(...) 的参数：列出 Vuex.Store 中 mutations 的键。
 */
public class VuexMutationMethodsSpecialListHandler extends CommonSpecialListHandler
{
	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result,
			boolean isHTML)
	{
	}
}

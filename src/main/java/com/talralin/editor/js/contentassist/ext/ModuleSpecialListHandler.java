/*
 * Offers completions for module-name strings. Every indexed JS type whose name begins with
 * "@system." becomes a string proposal paired with that type's description. Names go into an
 * insertion-ordered map, so proposals follow the query helper's type order, and a name seen twice
 * keeps its last description. The base handler's addProposals then builds the proposals over the
 * replace range.
 */
package com.talralin.editor.js.contentassist.ext;

import com.talralin.editor.html.ext.CommonSpecialListHandler;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * "ModuleString" values: quick app system module names (@system.*), i.e. the types in the JS
 * metadata starting with "@system.".
 */
public class ModuleSpecialListHandler extends CommonSpecialListHandler
{
	private static final String PREFIX = "@system."; //$NON-NLS-1$

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> proposals,
			boolean isApplyImmediately)
	{
		JSIndexQueryHelper queryHelper = getProject().getJSIndexQueryHelper(getDocument());
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (TypeElement type : queryHelper.getTypes())
		{
			// Types without a name are skipped before the prefix test.
			if (type.getName() != null && type.getName().startsWith(PREFIX))
			{
				values.put(type.getName(), type.getDescription());
			}
		}
		addProposals(replaceRange, proposals, values, Completion.Type.STRING, -1, isApplyImmediately);
	}
}

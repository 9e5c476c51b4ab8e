/*
 * Offers the fixed names the typeof operator can return as string completions. Each name goes into
 * an insertion-ordered map with no description, so proposals keep the array order from "undefined"
 * to "function". The base handler's addProposals then turns them into proposals over the replace
 * range.
 */
package com.talralin.editor.js.contentassist.ext;

import com.talralin.editor.html.ext.CommonSpecialListHandler;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * "TypeString" values: the result names of the typeof operator.
 */
public class TypeSpecialListHandler extends CommonSpecialListHandler
{
	private static final String[] TYPES = { "undefined", "object", "boolean", "number", "bigint", "string", "symbol", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"function" }; //$NON-NLS-1$

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> proposals,
			boolean isApplyImmediately)
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String type : TYPES)
		{
			values.put(type, null);
		}
		addProposals(replaceRange, proposals, values, Completion.Type.STRING, -1, isApplyImmediately);
	}
}

/*
 * Proposes the charset values that the HTML index lists for the meta element's charset attribute.
 * All proposals get high relevance. The replace range of the latest request is kept for
 * getReplaceRange.
 */
package com.talralin.editor.html.ext;

import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ValueElement;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * CharsetSpecialListHandler
 * This handler handles the values of the meta charset attribute.
 */
public class CharsetSpecialListHandler extends CommonSpecialListHandler {
	/**
	 * Null until the first computation; afterwards it is the range from the most recent call.
	 */
	private IRange _replaceRange = null;

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange,
			  Set<ICompletionProposal> result, boolean isHTML) {
		// Stored before the index lookup, so it is updated even when no proposals follow.
		this._replaceRange = replaceRange;

		HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		AttributeElement charsetAttr = queryHelper.getAttribute("meta", "charset");
		// Without a charset attribute on meta in the index, nothing is proposed.
		if (charsetAttr == null) {
			return;
		}
		Map<String, String> classResults = new HashMap<String, String>();
		for (ValueElement value : charsetAttr.getValues()) {
			classResults.put(value.getName(), value.getDescription());
		}
		addProposals(replaceRange, result, classResults, Completion.Type.ATTRIBUTE, Completion.RELEVANCE_HIGH, isHTML);
	}

	@Override
	public IRange getReplaceRange() {
		return this._replaceRange;
	}
}

/*
 * Offers one completion proposal per HTML element that an index query helper returns for the
 * current project and document. Element names in a fixed filter set, such as "!DOCTYPE", are
 * skipped. Each proposal carries the element's description and replaces the given range.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class TagSpecialListHandler extends CommonSpecialListHandler {

	/**
	 * Names are matched exactly and case-sensitively against each element's getName(); a matching
	 * element gets no proposal.
	 */
	private Set<String> filterTags = new HashSet<String>();
	
	private HTMLIndexQueryHelper _queryHelper;

	public TagSpecialListHandler() {
		super();
		filterTags.add("!DOCTYPE");
		_queryHelper = null;
	}

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {
		// A new helper is built on every call, so the field only holds the helper from the latest
		// computation.
		_queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		List<ElementElement> elements = _queryHelper.getElements();
		if (CollectionsUtil.isEmpty(elements)) {
			return;
		}
		for (ElementElement el : elements) {
			if(filterTags.contains(el.getName())) {
				continue;
			}
			result.add(Completion.create(Completion.Type.ATTRIBUTE, el.getName(), el.getDescription(), "", -1, -1, repalceRange));
		}
	}

}

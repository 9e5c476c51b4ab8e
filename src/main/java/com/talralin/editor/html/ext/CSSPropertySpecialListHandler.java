/*
 * Proposes every CSS property name from the CSS index, with its description, for completion inside
 * a style attribute. The static map is filled, used, and then emptied within each call, so every
 * request queries the index again.
 */
package com.talralin.editor.html.ext;

import com.talralin.editor.common.extensions.ISpecialListHandler;
import com.talralin.editor.css.contentassist.CSSIndexQueryHelper;
import com.talralin.editor.css.contentassist.model.PropertyElement;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * CSSPropertySpecialListHandler
 * This handler handles style attribute CSS style properties completion.
 */
public class CSSPropertySpecialListHandler extends CommonSpecialListHandler
		implements ISpecialListHandler {
	/**
	 * Shared by all instances, but holds entries only during a call.
	 */
	private static Map<String, String> allProps = new HashMap<String, String>();

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange,
			Set<ICompletionProposal> result, boolean isHTML) {
		CSSIndexQueryHelper queryHelper = CSSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		if (allProps.isEmpty()) {
			initProps(queryHelper, allProps);
		}
		addProposals(repalceRange, result, allProps, Completion.Type.ATTRIBUTE, -1, isHTML);

		// Emptying the map makes the next call reload properties from the index.
		allProps.clear();
	}

	protected void initProps(CSSIndexQueryHelper queryHelper, Map<String, String> allProps) {
		List<PropertyElement> props = queryHelper.getProperties();
		for (PropertyElement prop : props) {
			allProps.put(prop.getName(), prop.getDescription());
		}
	}

}

/*
 * Proposes every value of every attribute the HTML index helper returns for EVENT_KEY, each as a
 * STRING completion carrying the value's description and the caller's replace range.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ValueElement;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class EventSpecialListHandler extends CommonSpecialListHandler
{

	private static final String EVENT_KEY = "_DC_EventStringValue";

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result, boolean isHTML)
	{

		HTMLIndexQueryHelper _queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		
		List<AttributeElement> events = _queryHelper.getAttribute(EVENT_KEY);
		if (!CollectionsUtil.isEmpty(events))
		{
			for (AttributeElement event : events)
			{
				List<ValueElement> values = event.getValues();
				// Attributes with no values contribute nothing.
				if (!CollectionsUtil.isEmpty(values))
				{
					for (ValueElement value : values)
					{
						// Completion.create is called directly with an empty file path and -1 for
						// both numeric arguments, so the info object that createCompletion would
						// set is not assigned here.
						result.add(Completion.create(Completion.Type.STRING, value.getName(), value.getDescription(), "" , -1, -1,
								replaceRange));
					}
				}
			}
		}
	}
}

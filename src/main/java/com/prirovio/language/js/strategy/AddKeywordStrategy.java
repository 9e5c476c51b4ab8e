/*
 * Adds one KEYWORD completion for each entry in the plain keyword list and the ES6 keyword list.
 * The location and offset are ignored, so the same list is offered at any position.
 */
package com.prirovio.language.js.strategy;

import com.talralin.build.util.AssistHelper;
import com.talralin.editor.js.JSLanguageConstants;
import com.prirovio.language.Completion;
import com.prirovio.language.js.LocationInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddKeywordStrategy extends CommonStrategy {

    @Override
    protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
        AssistHelper.checkState();
        // Used as the source path of every keyword completion, in place of a real file.
        String filepath = "keyword";
        for (String name : JSLanguageConstants.KEYWORDS) {
            String description = "The '" + name + "' keyword";
            Completion c = createCompletion(name, description, filepath, Completion.Type.KEYWORD, -1);
            result.add(c);
        }
        // A name that appears in both lists produces two proposals.
        for (String name : JSLanguageConstants.ES6_KEYWORDS) {
            String description = "The '" + name + "' keyword";
            Completion c = createCompletion(name, description, filepath, Completion.Type.KEYWORD, -1);
            result.add(c);
        }
    }

	@Override
	public List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset) {
		return null;
	}
};

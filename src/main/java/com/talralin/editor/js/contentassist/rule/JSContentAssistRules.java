package com.talralin.editor.js.contentassist.rule;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Functions that reopen the proposals once chosen: owning type -> function names. Their first
 * argument is a string with its own proposal list (ids, tags, attributes, events, modules and so
 * on).
 */
public class JSContentAssistRules
{
	public static final Map<String, Collection<String>> reOpenContentAssistRules = new HashMap<String, Collection<String>>();

	static
	{
		reOpenContentAssistRules.put("Document", Arrays.asList("getElementById", "getElementsByClassName", "getElementsByTagName", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"querySelector", "createElement")); //$NON-NLS-1$ //$NON-NLS-2$
		reOpenContentAssistRules.put("HTMLElement", Arrays.asList("setAttribute", "getAttribute", "addEventListener")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		reOpenContentAssistRules.put("Window", Arrays.asList("require")); //$NON-NLS-1$ //$NON-NLS-2$
		reOpenContentAssistRules.put("Vuex.Store", Arrays.asList("commit")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

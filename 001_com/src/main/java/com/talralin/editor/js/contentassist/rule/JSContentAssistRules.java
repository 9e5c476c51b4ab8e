package com.talralin.editor.js.contentassist.rule;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 选中后需要再次打开提示的函数：所属类型 → 函数名。这些函数的首个参数是有特殊提示列表的字符串（id、标签、属性、事件、模块等）。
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

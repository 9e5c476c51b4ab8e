package com.talralin.editor.js.contentassist.rule;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 选中后需要再次打开提示的函数：所属类型 → 函数名。
 */
public class JSContentAssistRules
{
	public static final Map<String, Collection<String>> reOpenContentAssistRules = new HashMap<String, Collection<String>>();
}

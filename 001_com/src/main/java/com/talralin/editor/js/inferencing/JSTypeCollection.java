package com.talralin.editor.js.inferencing;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 作用域中定义的类型（构造函数、类）：类型名 → 其属性集合。
 */
public class JSTypeCollection
{
	private Map<String, JSPropertyCollection> types = new LinkedHashMap<String, JSPropertyCollection>();

	public Collection<String> getTypeNames()
	{
		return types.keySet();
	}

	public JSPropertyCollection getPropertyCollection(String typeName)
	{
		return types.get(typeName);
	}
}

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

	/**
	 * 类型 typeName 的实例属性集合（名为 "this"），没有时建立。
	 */
	public JSPropertyCollection addType(String typeName)
	{
		JSPropertyCollection type = types.get(typeName);
		if (type == null)
		{
			type = new JSPropertyCollection("this"); //$NON-NLS-1$
			types.put(typeName, type);
		}
		return type;
	}
}

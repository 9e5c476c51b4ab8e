package com.talralin.editor.js.inferencing;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Types defined in a scope (constructors, classes): type name -> its property collection.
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
	 * The instance property collection (named "this") of type typeName, created when absent.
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

package com.talralin.editor.js.inferencing;

import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gets an object literal's properties: property name -> value node (the method node for a shorthand
 * method). Empty when visiting any other node.
 */
public class JSObjectPropertiesCollector extends JSTreeWalker
{
	private Map<String, JSNode> properties = new LinkedHashMap<String, JSNode>();

	@Override
	public void visit(JSObjectNode node)
	{
		properties.putAll(node.getProperties());
	}

	@Override
	protected void visitChildren(JSNode node)
	{
	}

	public Map<String, JSNode> getProperties()
	{
		return properties;
	}
}

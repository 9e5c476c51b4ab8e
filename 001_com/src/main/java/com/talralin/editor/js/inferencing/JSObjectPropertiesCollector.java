package com.talralin.editor.js.inferencing;

import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 取对象字面量的属性：属性名 → 值节点（简写方法为方法节点）。访问其它节点时结果为空。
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

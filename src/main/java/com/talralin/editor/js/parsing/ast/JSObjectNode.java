package com.talralin.editor.js.parsing.ast;

import java.util.LinkedHashMap;
import java.util.Map;

import com.talralin.parsing.ast.IParseNode;

/**
 * An object literal: the children are JSNameValuePairNode or JSSpreadElementNode.
 */
public class JSObjectNode extends JSNode
{
	public JSObjectNode(JSNode... properties)
	{
		super(JSNodeTypes.OBJECT_LITERAL, properties);
	}

	/**
	 * Map from key (identifier text or unquoted string) to value: a shorthand method maps to the
	 * method node, a shorthand property to the name node. Computed property names and spread
	 * elements are left out.
	 */
	public Map<String, JSNode> getProperties()
	{
		Map<String, JSNode> result = new LinkedHashMap<String, JSNode>();
		for (IParseNode child : getChildren())
		{
			if (child instanceof JSNameValuePairNode)
			{
				JSNameValuePairNode pair = (JSNameValuePairNode) child;
				IParseNode name = pair.getName();
				IParseNode value = (pair.getValue() == null) ? name : pair.getValue();
				String key;
				if (name instanceof JSMethodNode)
				{
					key = ((JSMethodNode) name).getMethodName();
				}
				else if (name instanceof JSStringNode)
				{
					key = ((JSStringNode) name).getString();
				}
				else
				{
					key = (name instanceof JSComputedPropertyNode) ? "" : name.getText(); //$NON-NLS-1$
				}
				if (!key.isEmpty())
				{
					result.put(key, (JSNode) value);
				}
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		return "{" + join(", ", 0) + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

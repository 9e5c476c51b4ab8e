package com.talralin.editor.js.parsing.ast;

import java.util.LinkedHashMap;
import java.util.Map;

import com.talralin.parsing.ast.IParseNode;

/**
 * 对象字面量：子节点为 JSNameValuePairNode 或 JSSpreadElementNode。
 */
public class JSObjectNode extends JSNode
{
	public JSObjectNode(JSNode... properties)
	{
		super(JSNodeTypes.OBJECT_LITERAL, properties);
	}

	/**
	 * 键（标识符文本或去掉引号的字符串）到值的映射：简写方法映射到方法节点，简写属性映射到名称节点。
	 * 计算属性名和展开元素不在其中。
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

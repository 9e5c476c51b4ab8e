package com.talralin.editor.js.parsing.ast;

/**
 * 对象字面量的简写方法或类的方法（也包括 get/set 访问器）：子节点 0 为键（标识符、字符串或 JSComputedPropertyNode）。
 */
public class JSMethodNode extends JSFunctionNode
{
	private String fPrefix;

	/**
	 * @param prefix
	 *            键前面的修饰（"static "、"get "、"async " 等），没有时为空串
	 */
	public JSMethodNode(String prefix, JSNode key, JSParametersNode parameters, JSNode body, short type)
	{
		super(key, parameters, body);
		fPrefix = prefix;
		setNodeType(type);
	}

	/**
	 * 方法名；计算属性名时为空串。
	 */
	public String getMethodName()
	{
		if (getChild(0) instanceof JSComputedPropertyNode)
		{
			return ""; //$NON-NLS-1$
		}
		return (getChild(0) instanceof JSStringNode) ? ((JSStringNode) getChild(0)).getString() : getChild(0).getText();
	}

	@Override
	public String toString()
	{
		return fPrefix + getChild(0) + getParameters() + " " + getBody(); //$NON-NLS-1$
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

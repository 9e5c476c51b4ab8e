package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

import com.talralin.parsing.ast.IParseNode;

/**
 * 对象字面量（或类字段）中的一项：名称，可选的值。简写方法时名称为 JSMethodNode、值为 null；简写属性 {a} 时值为 null。
 */
public class JSNameValuePairNode extends JSNode
{
	private Symbol fColon;

	public JSNameValuePairNode(JSNode name, Symbol colon, JSNode value)
	{
		super(JSNodeTypes.NAME_VALUE_PAIR, (value == null) ? new JSNode[] { name } : new JSNode[] { name, value });
		fColon = colon;
	}

	public IParseNode getName()
	{
		return getChild(0);
	}

	public IParseNode getValue()
	{
		return getChild(1);
	}

	public Symbol getColon()
	{
		return fColon;
	}

	@Override
	public String toString()
	{
		return (getChildCount() == 1) ? getChild(0).toString() : getChild(0) + (fColon != null ? ": " : " = ") + getChild(1);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

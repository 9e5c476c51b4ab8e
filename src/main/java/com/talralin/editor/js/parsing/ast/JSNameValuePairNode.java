package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

import com.talralin.parsing.ast.IParseNode;

/**
 * One entry of an object literal (or a class field): the name and an optional value. For a
 * shorthand method the name is the JSMethodNode and the value null; for a shorthand property {a}
 * the value is null.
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

package com.talralin.editor.js.parsing.ast;

/**
 * 解析出错处：跳过的记号（或出错位置的空区间）。
 */
public class JSErrorNode extends JSNode
{
	public JSErrorNode(int start, int end)
	{
		setLocation(start, end);
		setNodeType(JSNodeTypes.ERROR);
	}

	@Override
	public String toString()
	{
		return "";
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

/**
 * 数组字面量，元素直接作为子节点（省略的元素为 JSEmptyNode）。
 */
public class JSArrayNode extends JSNode
{
	public JSArrayNode(JSNode... elements)
	{
		super(JSNodeTypes.ARRAY, elements);
	}

	@Override
	public String toString()
	{
		return "[" + join(", ", 0) + "]";
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

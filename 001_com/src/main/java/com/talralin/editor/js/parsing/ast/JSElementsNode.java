package com.talralin.editor.js.parsing.ast;

/**
 * 元素列表（解析器不生成，数组元素直接挂在 JSArrayNode 下）。
 */
public class JSElementsNode extends JSNode
{
	public JSElementsNode(JSNode... elements)
	{
		super(JSNodeTypes.ELEMENTS, elements);
	}

	@Override
	public String toString()
	{
		return join(", ", 0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

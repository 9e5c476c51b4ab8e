package com.talralin.editor.js.parsing.ast;

/**
 * 占位节点（省略的部分），区间为空 (offset, offset - 1)。
 */
public class JSEmptyNode extends JSNode
{
	public JSEmptyNode(int offset)
	{
		setLocation(offset, offset - 1);
		setNodeType(JSNodeTypes.EMPTY);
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

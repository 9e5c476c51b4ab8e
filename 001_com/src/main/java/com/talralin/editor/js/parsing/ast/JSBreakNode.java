package com.talralin.editor.js.parsing.ast;

/**
 * break 语句，可选的标签为子节点。
 */
public class JSBreakNode extends JSNode
{
	public JSBreakNode(JSNode... label)
	{
		super(JSNodeTypes.BREAK, label);
	}

	@Override
	public String toString()
	{
		return ("break " + join("", 0)).trim();
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

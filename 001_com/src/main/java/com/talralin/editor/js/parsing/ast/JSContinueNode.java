package com.talralin.editor.js.parsing.ast;

/**
 * continue 语句，可选的标签为子节点。
 */
public class JSContinueNode extends JSNode
{
	public JSContinueNode(JSNode... label)
	{
		super(JSNodeTypes.CONTINUE, label);
	}

	@Override
	public String toString()
	{
		return ("continue " + join("", 0)).trim();
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

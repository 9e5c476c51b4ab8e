package com.talralin.editor.js.parsing.ast;

/**
 * switch 语句：表达式，其后为各个 case/default。
 */
public class JSSwitchNode extends JSNode
{
	public JSSwitchNode(JSNode... children)
	{
		super(JSNodeTypes.SWITCH, children);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

/**
 * class 声明或表达式：名称（匿名时为 JSEmptyNode）、父类表达式（没有时为 JSEmptyNode），其后为成员（JSMethodNode 或字段的 JSNameValuePairNode）。
 */
public class JSClassNode extends JSNode
{
	public JSClassNode(JSNode... children)
	{
		super(JSNodeTypes.CLASS, children);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

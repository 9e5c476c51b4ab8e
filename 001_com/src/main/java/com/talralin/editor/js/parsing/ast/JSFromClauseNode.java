package com.talralin.editor.js.parsing.ast;

/**
 * import/export 的 from 子句，子节点为模块字符串；toString() 只给出带引号的字符串。
 */
public class JSFromClauseNode extends JSNode
{
	public JSFromClauseNode(JSNode module)
	{
		super(JSNodeTypes.FROM, module);
	}

	@Override
	public String toString()
	{
		return String.valueOf(getChild(0));
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

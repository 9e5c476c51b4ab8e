package com.talralin.editor.js.parsing.ast;

/**
 * The from clause of an import/export, with the module string as child; toString() gives only the
 * quoted string.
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

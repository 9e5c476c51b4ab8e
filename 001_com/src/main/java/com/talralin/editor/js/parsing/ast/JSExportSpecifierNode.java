package com.talralin.editor.js.parsing.ast;

/**
 * 导出项：名称，可选的 as 别名为第二个子节点。
 */
public class JSExportSpecifierNode extends JSNode
{
	public JSExportSpecifierNode(JSNode... names)
	{
		super(JSNodeTypes.EXPORT_SPECIFIER, names);
	}

	@Override
	public String toString()
	{
		return join(" as ", 0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

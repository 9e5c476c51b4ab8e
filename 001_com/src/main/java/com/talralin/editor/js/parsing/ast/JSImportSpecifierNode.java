package com.talralin.editor.js.parsing.ast;

/**
 * 导入项：被导入的名称（默认导入时即本地名，* 表示整个模块），可选的 as 别名为第二个子节点。
 */
public class JSImportSpecifierNode extends JSNode
{
	public JSImportSpecifierNode(JSNode... names)
	{
		super(JSNodeTypes.IMPORT_SPECIFIER, names);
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

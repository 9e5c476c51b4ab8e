package com.talralin.editor.js.parsing.ast;

/**
 * export 声明：第一个子节点为导出的表达式或声明（或各 JSExportSpecifierNode），有 from 子句时它是最后一个子节点。
 */
public class JSExportDeclarationNode extends JSNode
{
	private boolean fDefault;

	public JSExportDeclarationNode(boolean isDefault, JSNode... children)
	{
		super(JSNodeTypes.EXPORT, children);
		fDefault = isDefault;
	}

	public boolean isDefault()
	{
		return fDefault;
	}

	@Override
	public String toString()
	{
		return "export " + (fDefault ? "default " : "") + join(", ", 0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

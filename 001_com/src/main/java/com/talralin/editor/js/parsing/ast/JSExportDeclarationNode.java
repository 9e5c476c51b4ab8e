package com.talralin.editor.js.parsing.ast;

/**
 * An export declaration: the first child is the exported expression or declaration (or the
 * JSExportSpecifierNodes); a from clause, if any, is the last child.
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

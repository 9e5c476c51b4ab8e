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
		String text = join(", ", 0);
		String tail = ", " + getLastChild();
		if (getLastChild() instanceof JSFromClauseNode && text.endsWith(tail))
		{
			text = text.substring(0, text.length() - tail.length()) + " from " + getLastChild();
		}
		return "export " + (fDefault ? "default " : "") + text;
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.parsing.ast;

/**
 * An import item: the imported name (the local name for a default import, * for the whole module),
 * with the optional as alias as second child.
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

package com.talralin.editor.js.parsing.ast;

/**
 * An export item: the name, with the optional as alias as second child.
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

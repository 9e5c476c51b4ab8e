package com.talralin.editor.js.parsing.ast;

/**
 * An import declaration: the JSImportSpecifierNodes, then a JSFromClauseNode (the only child for
 * import 'x').
 */
public class JSImportDeclarationNode extends JSNode
{
	public JSImportDeclarationNode(JSNode... children)
	{
		super(JSNodeTypes.IMPORT, children);
	}

	public JSNode getFromNode()
	{
		return (getLastChild() instanceof JSFromClauseNode) ? (JSNode) getLastChild() : null;
	}

	@Override
	public String toString()
	{
		return "import " + join(", ", 0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

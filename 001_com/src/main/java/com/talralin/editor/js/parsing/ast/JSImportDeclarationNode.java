package com.talralin.editor.js.parsing.ast;

/**
 * import 声明：各 JSImportSpecifierNode，最后为 JSFromClauseNode（import 'x' 时只有它）。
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

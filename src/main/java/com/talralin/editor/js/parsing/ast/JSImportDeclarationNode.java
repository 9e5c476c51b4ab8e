/*
 * Prints an import declaration from its specifier children and trailing from clause; getFromNode
 * returns the last child only when it is a from clause, and null otherwise.
 */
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
		String text = join(", ", 0);
		JSNode from = getFromNode();
		String tail = (from == null) ? null : ", " + from;
		// With children a, b and a from clause printed as F, the join gives "a, b, F", and the
		// tail ", F" becomes " from F"; a lone from clause has no leading comma, so the text stays
		// F.
		if (tail != null && text.endsWith(tail))
		{
			text = text.substring(0, text.length() - tail.length()) + " from " + from;
		}
		return "import " + text;
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

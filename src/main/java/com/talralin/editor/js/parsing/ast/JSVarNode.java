/*
 * Keeps the var, let or const token beside the declaration children, so the kind stays available
 * to toString and getKind.
 */
package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * A var/let/const declaration; the children are JSDeclarationNodes.
 */
public class JSVarNode extends JSNode
{
	private Symbol fKind;

	public JSVarNode(Symbol kind, JSNode... declarations)
	{
		super(JSNodeTypes.VAR, declarations);
		fKind = kind;
	}

	public Symbol getKind()
	{
		return fKind;
	}

	@Override
	public String toString()
	{
		// Prints the kind token's value and a space, then each declaration's text separated by ",
		// ".
		return fKind.value + " " + join(", ", 0);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

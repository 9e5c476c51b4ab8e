package com.talralin.editor.css.parsing.ast;

/**
 * Rule "selector, … { … }": its children are the selectors first, then the declarations, comments
 * and (in Less, SCSS) nested rules in the block. Other dialect @ statements with a block (e.g.
 * "@mixin m($a) {…}", "@supports …{…}") are rules too, with the header as the only selector.
 */
public class CSSRuleNode extends CSSNode
{
	public CSSRuleNode(int start, int end)
	{
		super(start, end, null);
	}

	public CSSSelectorNode[] getSelectors()
	{
		return getChildren(CSSSelectorNode.class).toArray(new CSSSelectorNode[0]);
	}

	public CSSDeclarationNode[] getDeclarations()
	{
		return getChildren(CSSDeclarationNode.class).toArray(new CSSDeclarationNode[0]);
	}
}

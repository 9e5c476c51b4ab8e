package com.talralin.editor.css.parsing.ast;

/**
 * 规则 "选择器, … { … }"：子节点先是选择器，后是块内的声明、注释以及（Less、SCSS 的）嵌套规则。
 * 方言中带块的其他 @ 语句（如 "@mixin m($a) {…}"、"@supports …{…}"）也是规则，头部为唯一的选择器。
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

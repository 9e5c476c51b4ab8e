package com.talralin.parsing.util;

import com.talralin.core.IFilter;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.ParseNode;

/**
 * 语法树的通用遍历与调整。
 */
public final class ParseUtil
{
	/**
	 * 深度优先遍历的访问者。
	 */
	public interface IASTVisitor
	{
		/**
		 * 进入节点（在子节点之前）。返回 false 时不访问它的子节点，但仍会调用 exitNode。
		 */
		boolean enterNode(IParseNode node);

		/**
		 * 离开节点（在子节点之后）。返回 false 时结束整个遍历。
		 */
		boolean exitNode(IParseNode node);
	}

	private ParseUtil()
	{
	}

	/**
	 * 先序遍历，filter 返回 false 时不进入该节点的子树。
	 * 
	 * @param childrenOnly
	 *            为 true 时不把 node 本身交给 filter，只遍历它的子树
	 */
	public static void treeApply(IParseNode node, IFilter<IParseNode> filter, boolean childrenOnly)
	{
		if (node == null || (!childrenOnly && !filter.include(node)))
		{
			return;
		}
		for (IParseNode child : node.getChildren())
		{
			treeApply(child, filter, false);
		}
	}

	/**
	 * 深度优先遍历：先 enterNode，再子节点，最后 exitNode。
	 */
	public static void treeApply(IParseNode node, IASTVisitor visitor)
	{
		if (node != null)
		{
			visit(node, visitor);
		}
	}

	private static boolean visit(IParseNode node, IASTVisitor visitor)
	{
		if (visitor.enterNode(node))
		{
			for (IParseNode child : node.getChildren())
			{
				if (!visit(child, visitor))
				{
					return false;
				}
			}
		}
		return visitor.exitNode(node);
	}

	/**
	 * 把子树中各节点的区间平移 delta（用于把局部偏移换算为文档偏移）。
	 * 
	 * @param childrenOnly
	 *            为 true 时 node 本身不平移，只平移它的子孙
	 */
	public static void addOffset(IParseNode node, int delta, boolean childrenOnly)
	{
		if (!childrenOnly && node instanceof ParseNode)
		{
			((ParseNode) node).setLocation(node.getStartingOffset() + delta, node.getEndingOffset() + delta);
		}
		for (IParseNode child : node.getChildren())
		{
			addOffset(child, delta, false);
		}
	}
}

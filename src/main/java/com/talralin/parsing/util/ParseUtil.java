package com.talralin.parsing.util;

import com.talralin.core.IFilter;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.ParseNode;

/**
 * Generic traversal and adjustment of syntax trees.
 */
public final class ParseUtil
{
	/**
	 * Visitor for a depth-first traversal.
	 */
	public interface IASTVisitor
	{
		/**
		 * Enters a node (before its children). Returning false skips its children, but exitNode is
		 * still called.
		 */
		boolean enterNode(IParseNode node);

		/**
		 * Leaves a node (after its children). Returning false ends the whole traversal.
		 */
		boolean exitNode(IParseNode node);
	}

	private ParseUtil()
	{
	}

	/**
	 * Pre-order traversal; where filter returns false, the node's subtree is not entered.
	 * 
	 * @param childrenOnly
	 *            when true, node itself is not given to filter; only its subtree is walked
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
	 * Depth-first traversal: enterNode, then the children, then exitNode.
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
	 * Shifts the ranges of the subtree's nodes by delta (to turn local offsets into document
	 * offsets).
	 * 
	 * @param childrenOnly
	 *            when true, node itself is not shifted, only its descendants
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

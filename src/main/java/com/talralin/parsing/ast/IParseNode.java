package com.talralin.parsing.ast;

import com.talralin.parsing.lexer.IRange;

/**
 * A syntax tree node. Offsets are document offsets, end offset inclusive; iterates over the
 * children.
 */
public interface IParseNode extends IRange, Iterable<IParseNode>
{
	IParseNode getParent();

	IParseNode[] getChildren();

	/**
	 * Returns null when the index is out of bounds.
	 */
	IParseNode getChild(int index);

	int getChildCount();

	IParseNode getFirstChild();

	IParseNode getLastChild();

	boolean hasChildren();

	/**
	 * Returns true when there are no children.
	 */
	boolean isEmpty();

	/**
	 * Index of the child; -1 when it is not a child.
	 */
	int getChildIndex(IParseNode child);

	String getText();

	short getNodeType();

	/**
	 * Element name used by XPath.
	 */
	String getElementName();

	INameNode getNameNode();

	/**
	 * The nearest root node (including itself); null if none.
	 */
	IParseRootNode getRootNode();

	/**
	 * The deepest node containing the offset; null when this node does not contain it.
	 */
	IParseNode getNodeAtOffset(int offset);
}

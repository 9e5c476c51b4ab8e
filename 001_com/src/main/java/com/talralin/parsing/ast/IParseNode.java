package com.talralin.parsing.ast;

import com.talralin.parsing.lexer.IRange;

/**
 * 语法树节点。偏移为文档偏移，结束偏移包含在内；迭代的是子节点。
 */
public interface IParseNode extends IRange, Iterable<IParseNode>
{
	IParseNode getParent();

	IParseNode[] getChildren();

	/**
	 * 下标越界时返回 null。
	 */
	IParseNode getChild(int index);

	int getChildCount();

	IParseNode getFirstChild();

	IParseNode getLastChild();

	boolean hasChildren();

	/**
	 * 没有子节点时返回 true。
	 */
	boolean isEmpty();

	/**
	 * 子节点的下标，不是子节点时返回 -1。
	 */
	int getChildIndex(IParseNode child);

	String getText();

	short getNodeType();

	/**
	 * XPath 使用的元素名。
	 */
	String getElementName();

	INameNode getNameNode();

	/**
	 * 最近的根节点（包括自身），没有时返回 null。
	 */
	IParseRootNode getRootNode();

	/**
	 * 包含该偏移的最深节点，本节点不包含时返回 null。
	 */
	IParseNode getNodeAtOffset(int offset);
}

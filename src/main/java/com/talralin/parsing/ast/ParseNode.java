package com.talralin.parsing.ast;

import java.util.Arrays;
import java.util.Iterator;

import beaver.Symbol;

/**
 * Base class of syntax tree nodes. Nodes are beaver Symbols: the inherited start/end fields hold
 * document offsets (not beaver's default line/column encoding), end offset inclusive, so
 * getStart()/getEnd() equal getStartingOffset()/getEndingOffset().
 */
public class ParseNode extends Symbol implements IParseNode
{
	private static final IParseNode[] NO_CHILDREN = new IParseNode[0];

	private IParseNode[] fChildren = NO_CHILDREN;
	private IParseNode fParent;
	private short fType;

	/**
	 * An empty node with range (0, -1).
	 */
	public ParseNode()
	{
		this(0, -1);
	}

	public ParseNode(int start, int end)
	{
		this.start = start;
		this.end = end;
	}

	public void setLocation(int start, int end)
	{
		this.start = start;
		this.end = end;
	}

	public void setNodeType(short type)
	{
		fType = type;
	}

	public void setParent(IParseNode parent)
	{
		fParent = parent;
	}

	/**
	 * Sets the children and makes this node their parent.
	 */
	public void setChildren(IParseNode[] children)
	{
		fChildren = (children == null) ? NO_CHILDREN : children;
		for (IParseNode child : fChildren)
		{
			adopt(child);
		}
	}

	public void addChild(IParseNode child)
	{
		fChildren = Arrays.copyOf(fChildren, fChildren.length + 1);
		fChildren[fChildren.length - 1] = child;
		adopt(child);
	}

	private void adopt(IParseNode child)
	{
		if (child instanceof ParseNode)
		{
			((ParseNode) child).setParent(this);
		}
	}

	public IParseNode getParent()
	{
		return fParent;
	}

	public IParseNode[] getChildren()
	{
		return fChildren;
	}

	public IParseNode getChild(int index)
	{
		return (0 <= index && index < fChildren.length) ? fChildren[index] : null;
	}

	public int getChildCount()
	{
		return fChildren.length;
	}

	public IParseNode getFirstChild()
	{
		return getChild(0);
	}

	public IParseNode getLastChild()
	{
		return getChild(fChildren.length - 1);
	}

	public boolean hasChildren()
	{
		return fChildren.length > 0;
	}

	public boolean isEmpty()
	{
		return fChildren.length == 0;
	}

	public int getChildIndex(IParseNode child)
	{
		for (int i = 0; i < fChildren.length; i++)
		{
			if (fChildren[i] == child)
			{
				return i;
			}
		}
		return -1;
	}

	public Iterator<IParseNode> iterator()
	{
		return Arrays.asList(fChildren).iterator();
	}

	public short getNodeType()
	{
		return fType;
	}

	public int getStartingOffset()
	{
		return start;
	}

	public int getEndingOffset()
	{
		return end;
	}

	public int getLength()
	{
		return end - start + 1;
	}

	public boolean contains(int offset)
	{
		return start <= offset && offset <= end;
	}

	/**
	 * By default derived from the class name: drops the "Node" suffix and the uppercase language
	 * prefix and lowercases the first letter, e.g. "invoke" for JSInvokeNode, "rule" for
	 * CSSRuleNode. Subclasses may override it (e.g. HTML elements return the tag name).
	 */
	public String getElementName()
	{
		Class<?> c = getClass();
		while (c.getSimpleName().isEmpty())
		{
			c = c.getSuperclass(); // anonymous class
		}
		String name = c.getSimpleName();
		if (name.endsWith("Node")) //$NON-NLS-1$
		{
			name = name.substring(0, name.length() - 4);
		}
		int i = 0;
		while (i + 1 < name.length() && Character.isUpperCase(name.charAt(i)) && Character.isUpperCase(name.charAt(i + 1)))
		{
			i++;
		}
		return Character.toLowerCase(name.charAt(i)) + name.substring(i + 1);
	}

	/**
	 * By default the name is the node text and the range the node range; named nodes (functions,
	 * elements) override it.
	 */
	public INameNode getNameNode()
	{
		return new NameNode(getText(), start, end);
	}

	public IParseRootNode getRootNode()
	{
		IParseNode node = this;
		while (node != null && !(node instanceof IParseRootNode))
		{
			node = node.getParent();
		}
		return (IParseRootNode) node;
	}

	public IParseNode getNodeAtOffset(int offset)
	{
		if (!contains(offset))
		{
			return null;
		}
		for (IParseNode child : fChildren)
		{
			IParseNode result = child.getNodeAtOffset(offset);
			if (result != null)
			{
				return result;
			}
		}
		return this;
	}

	public String getText()
	{
		return toString();
	}

	/**
	 * By default joins the children's text with spaces; leaf node subclasses override it.
	 */
	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		for (IParseNode child : fChildren)
		{
			if (text.length() > 0)
			{
				text.append(' ');
			}
			text.append(child.toString());
		}
		return text.toString();
	}
}

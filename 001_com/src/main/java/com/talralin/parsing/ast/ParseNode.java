package com.talralin.parsing.ast;

import java.util.Arrays;
import java.util.Iterator;

import beaver.Symbol;

/**
 * 语法树节点的基类。节点由 beaver 的 Symbol 构成：继承的 start/end 字段保存的是文档偏移（不是
 * beaver 默认的行列编码），结束偏移包含在内，因此 getStart()/getEnd() 与
 * getStartingOffset()/getEndingOffset() 相同。
 */
public class ParseNode extends Symbol implements IParseNode
{
	private static final IParseNode[] NO_CHILDREN = new IParseNode[0];

	private IParseNode[] fChildren = NO_CHILDREN;
	private IParseNode fParent;
	private short fType;

	/**
	 * 空节点，区间为 (0, -1)。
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
	 * 设置子节点，并把它们的父节点设为本节点。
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
	 * 默认由类名得到：去掉 "Node" 后缀和大写的语言前缀，首字母小写，如 JSInvokeNode 为 "invoke"，
	 * CSSRuleNode 为 "rule"。子类可以覆盖（如 HTML 元素返回标签名）。
	 */
	public String getElementName()
	{
		Class<?> c = getClass();
		while (c.getSimpleName().isEmpty())
		{
			c = c.getSuperclass(); // 匿名类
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
	 * 默认名称为节点文本，区间为节点区间；有名称的节点（函数、元素）覆盖它。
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
	 * 默认以空格连接子节点的文本；叶子节点的子类覆盖它。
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

package com.talralin.editor.js.parsing.ast;

import com.talralin.editor.js.sdoc.model.DocumentationBlock;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.ParseNode;

/**
 * JS 语法树节点。偏移为文档偏移（含结束偏移）；toString() 给出规范化的源代码文本。
 */
public class JSNode extends ParseNode
{
	private DocumentationBlock fDocumentation;

	public JSNode()
	{
		super();
	}

	/**
	 * 区间取第一个子节点的开始到最后一个子节点的结束（解析器随后会设为记号的区间）。
	 */
	public JSNode(short type, JSNode... children)
	{
		setNodeType(type);
		setChildren(children);
		if (children.length > 0)
		{
			setLocation(children[0].getStartingOffset(), children[children.length - 1].getEndingOffset());
		}
	}

	/**
	 * 默认不分派到具体的 visit 方法，直接访问子节点；各子类覆盖为 walker.visit(this)。
	 */
	public void accept(JSTreeWalker walker)
	{
		walker.visitChildren(this);
	}

	/**
	 * 紧挨在节点之前的文档注释（/** ... *&#47;），没有时为 null。
	 */
	public DocumentationBlock getDocumentation()
	{
		return fDocumentation;
	}

	public void setDocumentation(DocumentationBlock documentation)
	{
		fDocumentation = documentation;
	}

	/**
	 * 包含本节点的语句：向上找到父节点为语句列表（根节点、语句块、case 等）的那个节点。
	 */
	public IParseNode getContainingStatementNode()
	{
		IParseNode node = this;
		IParseNode parent = getParent();
		while (parent != null && !(parent instanceof JSParseRootNode || parent instanceof JSStatementsNode
				|| parent instanceof JSCaseNode || parent instanceof JSDefaultNode))
		{
			node = parent;
			parent = parent.getParent();
		}
		return node;
	}

	/**
	 * 默认以空格连接子节点的文本（002_ast 中的 JSPostUnaryOperatorNode 没有自己的 toString，在这里补上）。
	 */
	@Override
	public String toString()
	{
		if (this instanceof JSPostUnaryOperatorNode)
		{
			return getChild(0) + String.valueOf(((JSPostUnaryOperatorNode) this).getOperator().value);
		}
		return join(" ", 0); //$NON-NLS-1$
	}

	/**
	 * 子节点文本，用 separator 连接。
	 */
	protected String join(String separator, int from)
	{
		StringBuilder text = new StringBuilder();
		for (int i = from; i < getChildCount(); i++)
		{
			if (i > from)
			{
				text.append(separator);
			}
			text.append(getChild(i));
		}
		return text.toString();
	}
}

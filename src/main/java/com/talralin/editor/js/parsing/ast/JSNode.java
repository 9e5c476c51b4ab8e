package com.talralin.editor.js.parsing.ast;

import com.talralin.editor.js.sdoc.model.DocumentationBlock;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.ParseNode;

/**
 * A JS syntax tree node. Offsets are document offsets (end inclusive); toString() gives normalized
 * source text.
 */
public class JSNode extends ParseNode
{
	private DocumentationBlock fDocumentation;

	public JSNode()
	{
		super();
	}

	/**
	 * The range runs from the start of the first child to the end of the last (the parser then sets
	 * it to the tokens' range).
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
	 * By default dispatches to no specific visit method and visits the children directly;
	 * subclasses override it as walker.visit(this).
	 */
	public void accept(JSTreeWalker walker)
	{
		walker.visitChildren(this);
	}

	/**
	 * The doc comment (/** ... *&#47;) just before the node; null if none.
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
	 * The statement containing this node: going up to the node whose parent is a statement list
	 * (the root, a block, a case and so on).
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
	 * By default joins the children's text with spaces (JSPostUnaryOperatorNode has no toString of
	 * its own, so this supplies it).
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
	 * The children's text joined with separator.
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

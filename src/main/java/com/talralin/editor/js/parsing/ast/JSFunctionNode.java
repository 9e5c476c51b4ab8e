package com.talralin.editor.js.parsing.ast;

import java.util.ArrayList;
import java.util.List;

import com.talralin.parsing.ast.INameNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.NameNode;

/**
 * A function declaration or expression (node type 70): children are the name (JSEmptyNode when
 * anonymous), a JSParametersNode and the body (the last child).
 */
public class JSFunctionNode extends JSNode
{
	public JSFunctionNode(JSNode name, JSParametersNode parameters, JSNode body)
	{
		super(JSNodeTypes.FUNCTION, name, parameters, body);
	}

	public IParseNode getParameters()
	{
		return getChild(1);
	}

	public IParseNode getBody()
	{
		return getLastChild();
	}

	@Override
	public INameNode getNameNode()
	{
		IParseNode name = getChild(0);
		return new NameNode(name.getText(), name.getStartingOffset(), name.getEndingOffset());
	}

	/**
	 * The return statements in the function body, not those in nested functions.
	 */
	public List<JSReturnNode> getReturnNodes()
	{
		List<JSReturnNode> result = new ArrayList<JSReturnNode>();
		collectReturns(getBody(), result);
		return result;
	}

	private static void collectReturns(IParseNode node, List<JSReturnNode> result)
	{
		if (node instanceof JSReturnNode)
		{
			result.add((JSReturnNode) node);
		}
		for (IParseNode child : node.getChildren())
		{
			if (!(child instanceof JSFunctionNode) && !(child instanceof JSClassNode))
			{
				collectReturns(child, result);
			}
		}
	}

	@Override
	public String toString()
	{
		String name = getChild(0).toString();
		return "function " + (name.isEmpty() ? "" : name + " ") + getParameters() + " " + getBody(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

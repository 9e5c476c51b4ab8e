package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A class declaration or expression: the name (JSEmptyNode when anonymous), the superclass
 * expression (JSEmptyNode when none), then the members (JSMethodNode, or JSNameValuePairNode for
 * fields).
 */
public class JSClassNode extends JSNode
{
	public JSClassNode(JSNode... children)
	{
		super(JSNodeTypes.CLASS, children);
	}

	/**
	 * The static or the instance methods among the members.
	 */
	public List<JSMethodNode> getMethods(boolean isStatic)
	{
		List<JSMethodNode> methods = new ArrayList<JSMethodNode>();
		for (IParseNode member : this)
		{
			if (member instanceof JSMethodNode && ((JSMethodNode) member).isStatic() == isStatic)
			{
				methods.add((JSMethodNode) member);
			}
		}
		return methods;
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

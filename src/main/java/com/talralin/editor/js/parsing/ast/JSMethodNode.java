package com.talralin.editor.js.parsing.ast;

/**
 * A shorthand method of an object literal or a class method (get/set accessors included): child 0
 * is the key (an identifier, string or JSComputedPropertyNode).
 */
public class JSMethodNode extends JSFunctionNode
{
	private String fPrefix;

	/**
	 * @param prefix
	 *            modifiers before the key ("static ", "get ", "async " and so on); empty string
	 *            when none
	 */
	public JSMethodNode(String prefix, JSNode key, JSParametersNode parameters, JSNode body, short type)
	{
		super(key, parameters, body);
		fPrefix = prefix;
		setNodeType(type);
	}

	/**
	 * The method name; empty string for a computed property name.
	 */
	public String getMethodName()
	{
		if (getChild(0) instanceof JSComputedPropertyNode)
		{
			return ""; //$NON-NLS-1$
		}
		return (getChild(0) instanceof JSStringNode) ? ((JSStringNode) getChild(0)).getString() : getChild(0).getText();
	}

	/**
	 * Whether the method is declared static (its modifiers start with "static ").
	 */
	public boolean isStatic()
	{
		return fPrefix.startsWith("static "); //$NON-NLS-1$
	}

	@Override
	public String toString()
	{
		return fPrefix + getChild(0) + getParameters() + " " + getBody(); //$NON-NLS-1$
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}

package com.talralin.editor.js.inferencing;

import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.parsing.lexer.IRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A scope (global or a function body): local symbols, the node range it covers, child scopes and
 * the parent scope.
 */
public class JSScope
{
	private JSScope parent;
	private List<JSScope> children = new ArrayList<JSScope>();
	private JSPropertyCollection object = new JSPropertyCollection();
	private JSTypeCollection types = new JSTypeCollection();
	private IRange range;

	public JSScope()
	{
	}

	public JSScope(JSScope parent)
	{
		this.parent = parent;
		if (parent != null)
		{
			parent.children.add(this);
		}
	}

	public JSScope getParentScope()
	{
		return parent;
	}

	/**
	 * The node the scope belongs to (the root node for the global scope, the function body for a
	 * function).
	 */
	public IRange getRange()
	{
		return range;
	}

	public void setRange(IRange range)
	{
		this.range = range;
	}

	/**
	 * The object holding the local symbols as its properties.
	 */
	public JSPropertyCollection getObject()
	{
		return object;
	}

	public JSTypeCollection getTypes()
	{
		return types;
	}

	public void addSymbol(String name, JSNode value)
	{
		object.getOrCreateProperty(name).addValue(value);
	}

	public JSPropertyCollection getLocalSymbol(String name)
	{
		return object.getProperty(name);
	}

	public boolean hasLocalSymbol(String name)
	{
		return object.hasProperty(name);
	}

	public Collection<String> getLocalSymbolNames()
	{
		return object.getPropertyNames();
	}

	/**
	 * Looks up a symbol from this scope outwards; null if not found.
	 */
	public JSPropertyCollection getSymbol(String name)
	{
		for (JSScope scope = this; scope != null; scope = scope.parent)
		{
			JSPropertyCollection symbol = scope.getLocalSymbol(name);
			if (symbol != null)
			{
				return symbol;
			}
		}
		return null;
	}

	public boolean hasSymbol(String name)
	{
		return getSymbol(name) != null;
	}

	/**
	 * The innermost scope containing offset; this scope when offset is in no child scope.
	 */
	public JSScope getScopeAtOffset(int offset)
	{
		for (JSScope child : children)
		{
			IRange childRange = child.getRange();
			if (childRange != null && childRange.getStartingOffset() <= offset && offset <= childRange.getEndingOffset())
			{
				return child.getScopeAtOffset(offset);
			}
		}
		return this;
	}

	/**
	 * Clears the results of the last inference (symbol types and visited flags), keeping the
	 * symbols of this scope and its children.
	 */
	public void reset()
	{
		for (String name : getLocalSymbolNames())
		{
			JSPropertyCollection symbol = getLocalSymbol(name);
			symbol.clearTypes();
			symbol.setVisited(false);
		}
		for (JSScope child : children)
		{
			child.reset();
		}
	}
}

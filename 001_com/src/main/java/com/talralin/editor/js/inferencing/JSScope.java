package com.talralin.editor.js.inferencing;

import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.parsing.lexer.IRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 一个作用域（全局、函数体）：本地符号、所属节点范围、子作用域与父作用域。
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
	 * 作用域所属的节点（全局为根节点，函数为函数体）。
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
	 * 本地符号作为属性的对象。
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
	 * 由本作用域向外查找符号，找不到时为 null。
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
	 * 包含 offset 的最内层作用域；offset 不在任何子作用域内时为本作用域。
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
	 * 清除上次推断留下的结果（符号的类型与访问标记），本作用域与子作用域的符号保留。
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

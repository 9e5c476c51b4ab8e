package com.prirovio.language.js;

import beaver.Symbol;

import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSParametersNode;

/**
 * A loop expression of a template (`item in list`, `(item, i) in list`, or a bare `list`). The
 * parameters, when present, and the list are the children.
 */
public class JSVueForNode extends JSNode
{
	private JSParametersNode fParams;
	private JSNode fList;

	public JSVueForNode(Symbol in, JSParametersNode params, JSNode list)
	{
		fList = list;
		setParams(params);
		// The parameters node of the template parser carries no offsets: start at its first
		// identifier.
		int start = list.getStartingOffset();
		if (params != null && params.hasChildren())
		{
			start = Math.min(start, params.getFirstChild().getStartingOffset());
		}
		setLocation(start, list.getEndingOffset());
	}

	public JSParametersNode getParams()
	{
		return fParams;
	}

	/**
	 * Replaces the parameters, which become the first child.
	 */
	public void setParams(JSParametersNode params)
	{
		fParams = params;
		setChildren(params == null ? new JSNode[] { fList } : new JSNode[] { params, fList });
	}

	public JSNode getList()
	{
		return fList;
	}

	@Override
	public String toString()
	{
		if (fParams == null)
		{
			return String.valueOf(fList);
		}
		return fParams + " in " + fList;
	}
}

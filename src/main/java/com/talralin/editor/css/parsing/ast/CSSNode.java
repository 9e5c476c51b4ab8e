package com.talralin.editor.css.parsing.ast;

import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.ParseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * CSS syntax tree node. Nodes with source text (selectors, declarations, comments, @ rule headers)
 * return it from getText(); other nodes join their children's text; block bodies (the "{…}" of
 * @media etc.) use this class directly.
 */
public class CSSNode extends ParseNode
{
	private final String fText;

	public CSSNode(int start, int end, String text)
	{
		super(start, end);
		fText = text;
	}

	/**
	 * Direct children of type type, in order.
	 */
	protected <T> List<T> getChildren(Class<T> type)
	{
		List<T> result = new ArrayList<T>();
		for (IParseNode child : getChildren())
		{
			if (type.isInstance(child))
			{
				result.add(type.cast(child));
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		return (fText != null) ? fText : super.toString();
	}
}

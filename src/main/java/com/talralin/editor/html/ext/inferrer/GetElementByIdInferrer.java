package com.talralin.editor.html.ext.inferrer;

import com.talralin.core.IFilter;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.util.ParseUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds the element whose id is the given value in the HTML syntax tree; the value may have a
 * leading #.
 */
public class GetElementByIdInferrer
{
	private final String fId;
	private final List<HTMLElementNode> fResult = new ArrayList<HTMLElementNode>();

	public GetElementByIdInferrer(String id)
	{
		fId = id.startsWith("#") ? id.substring(1) : id;
	}

	public void visit(IParseNode node)
	{
		ParseUtil.treeApply(node, new IFilter<IParseNode>()
		{
			public boolean include(IParseNode item)
			{
				if (item instanceof HTMLElementNode && fId.equals(((HTMLElementNode) item).getID()))
				{
					fResult.add((HTMLElementNode) item);
				}
				return true;
			}
		}, false);
	}

	public Collection<HTMLElementNode> getElements()
	{
		return fResult;
	}
}

package com.talralin.editor.html.ext.inferrer;

import com.talralin.core.IFilter;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.util.ParseUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 在 HTML 语法树中找 id 为给定值的元素的标签名，值可带前导 #。
 */
public class HTMLElementIDInferrer
{
	private final String fId;
	private final List<String> fResult = new ArrayList<String>();

	public HTMLElementIDInferrer(String id)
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
					fResult.add(((HTMLElementNode) item).getName());
				}
				return true;
			}
		}, false);
	}

	public Collection<String> getTags()
	{
		return fResult;
	}
}

package com.talralin.editor.html.ext.inferrer;

import com.talralin.core.IFilter;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.util.ParseUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 在 HTML 语法树中找 class 含给定类名的元素的标签名。
 */
public class HTMLElementClassInferrer
{
	private final String fClassName;
	private final List<String> fResult = new ArrayList<String>();

	public HTMLElementClassInferrer(String className)
	{
		fClassName = className;
	}

	public void visit(IParseNode node)
	{
		ParseUtil.treeApply(node, new IFilter<IParseNode>()
		{
			public boolean include(IParseNode item)
			{
				if (item instanceof HTMLElementNode && GetElementsByClassNameInferrer.hasClass((HTMLElementNode) item, fClassName))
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

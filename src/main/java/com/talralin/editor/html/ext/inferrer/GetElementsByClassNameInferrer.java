/*
 * Collects every HTML element node whose class attribute lists a given class name by walking a
 * syntax tree with ParseUtil.treeApply. Matches are gathered during visit and read back through
 * getElements.
 */
package com.talralin.editor.html.ext.inferrer;

import com.talralin.core.IFilter;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.util.ParseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Finds the elements whose class contains the given class name in the HTML syntax tree.
 */
public class GetElementsByClassNameInferrer
{
	private final String fClassName;
	/**
	 * Matches accumulate across calls to visit and are never cleared.
	 */
	private final List<HTMLElementNode> fResult = new ArrayList<HTMLElementNode>();

	public GetElementsByClassNameInferrer(String className)
	{
		fClassName = className;
	}

	public void visit(IParseNode node)
	{
		ParseUtil.treeApply(node, new IFilter<IParseNode>()
		{
			public boolean include(IParseNode item)
			{
				if (item instanceof HTMLElementNode && hasClass((HTMLElementNode) item, fClassName))
				{
					fResult.add((HTMLElementNode) item);
				}
				return true;
			}
		}, false);
	}

	/**
	 * Whether the element's class attribute (whitespace-separated) contains className.
	 */
	private static boolean hasClass(HTMLElementNode element, String className)
	{
		String classes = element.getAttributeValue("class"); //$NON-NLS-1$
		// Splits on runs of whitespace after trimming, so `class=" btn  primary "` gives [btn,
		// primary]. That matches "btn" but not the partial "bt".
		return classes != null && Arrays.asList(classes.trim().split("\\s+")).contains(className); //$NON-NLS-1$
	}

	public Collection<HTMLElementNode> getElements()
	{
		return fResult;
	}
}

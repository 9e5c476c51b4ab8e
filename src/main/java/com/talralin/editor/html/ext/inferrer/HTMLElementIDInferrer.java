package com.talralin.editor.html.ext.inferrer;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;

import java.util.Collection;

/**
 * Finds the tag name of the element whose id is the given value in the HTML syntax tree; the value
 * may have a leading #.
 */
public class HTMLElementIDInferrer extends GetElementByIdInferrer
{
	public HTMLElementIDInferrer(String id)
	{
		super(id);
	}

	public Collection<String> getTags()
	{
		return CollectionsUtil.map(getElements(), HTMLElementNode::getName);
	}
}

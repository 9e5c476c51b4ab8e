package com.talralin.editor.html.ext.inferrer;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;

import java.util.Collection;

/**
 * Finds the tag names of the elements whose class contains the given class name in the HTML syntax
 * tree.
 */
public class HTMLElementClassInferrer extends GetElementsByClassNameInferrer
{
	public HTMLElementClassInferrer(String className)
	{
		super(className);
	}

	public Collection<String> getTags()
	{
		return CollectionsUtil.map(getElements(), HTMLElementNode::getName);
	}
}

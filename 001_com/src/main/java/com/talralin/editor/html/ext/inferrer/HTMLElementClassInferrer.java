package com.talralin.editor.html.ext.inferrer;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;

import java.util.Collection;

/**
 * 在 HTML 语法树中找 class 含给定类名的元素的标签名。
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

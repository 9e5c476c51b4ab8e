package com.talralin.editor.html.ext.inferrer;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;

import java.util.Collection;

/**
 * 在 HTML 语法树中找 id 为给定值的元素的标签名，值可带前导 #。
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

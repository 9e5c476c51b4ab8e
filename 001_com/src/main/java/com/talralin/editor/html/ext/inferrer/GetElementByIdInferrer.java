package com.talralin.editor.html.ext.inferrer;

import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.parsing.ast.IParseNode;

import java.util.Collection;
import java.util.Collections;

/**
 * 在 HTML 语法树中找 id 为给定值的元素，值可带前导 #。
 */
public class GetElementByIdInferrer
{
	private final String fId;

	public GetElementByIdInferrer(String id)
	{
		fId = id;
	}

	public void visit(IParseNode node)
	{
	}

	public Collection<HTMLElementNode> getElements()
	{
		return Collections.emptyList();
	}
}

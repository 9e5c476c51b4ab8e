package com.talralin.editor.html.ext.inferrer;

import com.talralin.parsing.ast.IParseNode;

import java.util.Collection;
import java.util.Collections;

/**
 * 在 HTML 语法树中找 id 为给定值的元素的标签名。
 */
public class HTMLElementIDInferrer
{
	private final String fId;

	public HTMLElementIDInferrer(String id)
	{
		fId = id;
	}

	public void visit(IParseNode node)
	{
	}

	public Collection<String> getTags()
	{
		return Collections.emptyList();
	}
}

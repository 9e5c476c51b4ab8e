package com.talralin.editor.html.ext.inferrer;

import com.talralin.parsing.ast.IParseNode;

import java.util.Collection;
import java.util.Collections;

/**
 * 在 HTML 语法树中找 class 含给定类名的元素的标签名。
 */
public class HTMLElementClassInferrer
{
	private final String fClassName;

	public HTMLElementClassInferrer(String className)
	{
		fClassName = className;
	}

	public void visit(IParseNode node)
	{
	}

	public Collection<String> getTags()
	{
		return Collections.emptyList();
	}
}

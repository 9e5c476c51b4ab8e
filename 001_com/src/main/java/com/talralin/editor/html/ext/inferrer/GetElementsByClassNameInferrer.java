package com.talralin.editor.html.ext.inferrer;

import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.parsing.ast.IParseNode;

import java.util.Collection;
import java.util.Collections;

/**
 * 在 HTML 语法树中找 class 含给定类名的元素。
 */
public class GetElementsByClassNameInferrer
{
	private final String fClassName;

	public GetElementsByClassNameInferrer(String className)
	{
		fClassName = className;
	}

	public void visit(IParseNode node)
	{
	}

	public Collection<HTMLElementNode> getElements()
	{
		return Collections.emptyList();
	}
}

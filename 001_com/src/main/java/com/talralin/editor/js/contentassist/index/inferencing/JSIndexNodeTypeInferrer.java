package com.talralin.editor.js.contentassist.index.inferencing;

import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * 建立索引时的节点类型推断（类型名）。推断本身由后续实现提供：目前结果为空。
 */
public class JSIndexNodeTypeInferrer extends JSTreeWalker
{
	private List<String> types = new ArrayList<String>();

	public JSIndexNodeTypeInferrer(JSScope scope, Project project, TextDocument document)
	{
	}

	@Override
	protected void visitChildren(JSNode node)
	{
	}

	public List<String> getTypes()
	{
		return types;
	}

	public List<String> getTypeNames(JSNode node)
	{
		types = new ArrayList<String>();
		visit(node);
		return types;
	}
}

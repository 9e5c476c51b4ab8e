package com.talralin.editor.js.contentassist.inferencing;

import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容辅助用的节点类型推断：访问一个表达式节点，得到它的类型。推断本身由后续实现提供：目前结果为空。
 */
public class JSAssistNodeTypeInferrer extends JSTreeWalker
{
	private List<TypeElement> types = new ArrayList<TypeElement>();

	public JSAssistNodeTypeInferrer(JSScope scope, Project project, TextDocument document)
	{
	}

	public JSAssistNodeTypeInferrer(JSScope scope, Project project, TextDocument document, JSIndexQueryHelper queryHelper)
	{
	}

	/**
	 * "Vue" 或 "Context"：决定 this 的类型。
	 */
	public void setContextType(String contextType)
	{
	}

	@Override
	protected void visitChildren(JSNode node)
	{
	}

	public List<TypeElement> getTypes()
	{
		return types;
	}

	/**
	 * 推断 node 的类型。
	 */
	public List<TypeElement> getTypes(IParseNode node)
	{
		types = new ArrayList<TypeElement>();
		if (node instanceof JSNode)
		{
			visit((JSNode) node);
		}
		return types;
	}

	public List<String> getTypeNames()
	{
		List<String> result = new ArrayList<String>(types.size());
		for (TypeElement type : types)
		{
			result.add(type.getName());
		}
		return result;
	}
}

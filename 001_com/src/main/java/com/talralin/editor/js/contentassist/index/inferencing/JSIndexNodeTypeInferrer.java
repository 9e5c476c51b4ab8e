package com.talralin.editor.js.contentassist.index.inferencing;

import com.talralin.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSImportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSImportSpecifierNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * 建立索引时的节点类型推断（类型名，对象字面量为 "ObjectLiteral"）。访问 import 声明时，
 * 把各导入名的类型（模块的导出类型或其成员的类型）记到作用域中该符号上。
 */
public class JSIndexNodeTypeInferrer extends JSTreeWalker
{
	private JSScope scope;
	private JSAssistNodeTypeInferrer inferrer;
	private List<String> types = new ArrayList<String>();

	public JSIndexNodeTypeInferrer(JSScope scope, Project project, TextDocument document)
	{
		this.scope = scope;
		this.inferrer = new JSAssistNodeTypeInferrer(scope, project, document);
	}

	/**
	 * 访问到的节点不再深入：把它的类型名加入结果。
	 */
	@Override
	protected void visitChildren(JSNode node)
	{
		for (TypeElement type : inferrer.getTypes(node))
		{
			if (!types.contains(type.getName()))
			{
				types.add(type.getName());
			}
		}
	}

	@Override
	public void visit(JSImportDeclarationNode node)
	{
		for (IParseNode specifier : node)
		{
			if (specifier instanceof JSImportSpecifierNode)
			{
				IParseNode name = specifier.getLastChild();
				JSPropertyCollection symbol = (scope == null) ? null : scope.getSymbol(name.getText());
				for (TypeElement type : inferrer.getTypes(name))
				{
					types.add(type.getName());
					if (symbol != null)
					{
						symbol.addType(type.getName());
					}
				}
			}
		}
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

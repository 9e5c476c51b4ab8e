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
 * Node type inference while indexing (type names, "ObjectLiteral" for object literals). When
 * visiting an import declaration, records each imported name's type (the module's export type or
 * its member's type) on that symbol in the scope.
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
	 * Does not descend into a visited node: adds its type name to the result.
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

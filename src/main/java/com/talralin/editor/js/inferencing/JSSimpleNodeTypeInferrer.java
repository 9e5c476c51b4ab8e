package com.talralin.editor.js.inferencing;

import com.talralin.editor.js.parsing.ast.JSArrayNode;
import com.talralin.editor.js.parsing.ast.JSConstructNode;
import com.talralin.editor.js.parsing.ast.JSFalseNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSNumberNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSRegexNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.editor.js.parsing.ast.JSTrueNode;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick type inference that neither queries the index nor follows symbols: looks only at literals
 * and new expressions.
 */
public class JSSimpleNodeTypeInferrer
{
	public JSSimpleNodeTypeInferrer(JSScope scope, Project project, TextDocument document)
	{
	}

	/**
	 * Type names of a value node; an empty list when they cannot be seen directly.
	 */
	public List<String> getTypes(JSNode node)
	{
		List<String> result = new ArrayList<String>(1);
		if (node instanceof JSStringNode)
		{
			result.add("String"); //$NON-NLS-1$
		}
		else if (node instanceof JSNumberNode)
		{
			result.add("Number"); //$NON-NLS-1$
		}
		else if (node instanceof JSTrueNode || node instanceof JSFalseNode)
		{
			result.add("Boolean"); //$NON-NLS-1$
		}
		else if (node instanceof JSArrayNode)
		{
			result.add("Array"); //$NON-NLS-1$
		}
		else if (node instanceof JSObjectNode)
		{
			result.add("Object"); //$NON-NLS-1$
		}
		else if (node instanceof JSFunctionNode)
		{
			result.add("Function"); //$NON-NLS-1$
		}
		else if (node instanceof JSRegexNode)
		{
			result.add("RegExp"); //$NON-NLS-1$
		}
		else if (node instanceof JSConstructNode)
		{
			result.add(((JSConstructNode) node).getExpression().toString());
		}
		return result;
	}
}

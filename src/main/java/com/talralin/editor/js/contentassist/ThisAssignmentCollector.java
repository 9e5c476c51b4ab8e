/*
 * Walks a JS syntax tree and keeps each plain assignment whose left side is a property access on
 * this, such as this.count = 0. Plain function bodies are skipped, but arrow function bodies are
 * walked. The list from getAssignments keeps growing across walks on the same instance.
 */
package com.talralin.editor.js.contentassist;

import com.talralin.editor.js.parsing.ast.JSArrowFunctionNode;
import com.talralin.editor.js.parsing.ast.JSAssignmentNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSNodeTypes;
import com.talralin.editor.js.parsing.ast.JSThisNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects this.x = ... assignments. Does not enter nested plain functions (where this means
 * something else); enters arrow functions as usual.
 */
public class ThisAssignmentCollector extends JSTreeWalker
{
	private List<JSAssignmentNode> assignments = new ArrayList<JSAssignmentNode>();

	@Override
	public void visit(JSAssignmentNode node)
	{
		if (node.getNodeType() == JSNodeTypes.ASSIGN && node.getLeftHandSide() instanceof JSGetPropertyNode
				&& node.getLeftHandSide().getFirstChild() instanceof JSThisNode)
		{
			assignments.add(node);
		}
		// Children are still walked, so in this.a = this.b = 1 both assignments are kept.
		visitChildren(node);
	}

	@Override
	public void visit(JSFunctionNode node)
	{
	}

	@Override
	public void visit(JSArrowFunctionNode node)
	{
		visitChildren(node);
	}

	public List<JSAssignmentNode> getAssignments()
	{
		return assignments;
	}
}

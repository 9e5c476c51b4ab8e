/*
 * Walks a JS syntax tree by double dispatch: visit(JSNode) hands the node to its accept, which
 * calls back the overload for its own class, and each such overload by default just descends
 * through visitChildren. Children are reached in the order they are stored. The walker has no
 * fields, so subclasses keep whatever they collect and decide, overload by overload, whether to
 * keep descending.
 */
package com.talralin.editor.js.parsing.ast;

import com.talralin.parsing.ast.IParseNode;

/**
 * Visitor of a JS syntax tree. One visit method per node kind, visiting the children by default;
 * subclasses override the visits they need, or override visitChildren to change the default.
 */
public class JSTreeWalker
{
	/**
	 * Dispatches on the node's actual type.
	 */
	public void visit(JSNode node)
	{
		// Overload choice is static: inside each node class that overrides accept, this has that
		// class's type, so the call lands on the matching overload below. A node whose class keeps
		// JSNode.accept gets no visit call, only visitChildren. A node class whose accept calls
		// walker.visit(this) without a matching overload here resolves back to this method and
		// recurses without end.
		node.accept(this);
	}

	/**
	 * Every default overload only descends, so overriding visitChildren changes them all at once;
	 * overriding one of them skips that node's subtree unless the override calls visitChildren or
	 * super itself.
	 */
	public void visit(JSArgumentsNode node)
	{
		visitChildren(node);
	}

	public void visit(JSArrayNode node)
	{
		visitChildren(node);
	}

	public void visit(JSArrowFunctionNode node)
	{
		visitChildren(node);
	}

	public void visit(JSAssignmentNode node)
	{
		visitChildren(node);
	}

	public void visit(JSBinaryArithmeticOperatorNode node)
	{
		visitChildren(node);
	}

	public void visit(JSBinaryBooleanOperatorNode node)
	{
		visitChildren(node);
	}

	public void visit(JSBreakNode node)
	{
		visitChildren(node);
	}

	public void visit(JSCaseNode node)
	{
		visitChildren(node);
	}

	public void visit(JSCatchNode node)
	{
		visitChildren(node);
	}

	public void visit(JSClassNode node)
	{
		visitChildren(node);
	}

	public void visit(JSCommaNode node)
	{
		visitChildren(node);
	}

	public void visit(JSCommentNode node)
	{
		visitChildren(node);
	}

	public void visit(JSComputedPropertyNode node)
	{
		visitChildren(node);
	}

	public void visit(JSConditionalNode node)
	{
		visitChildren(node);
	}

	public void visit(JSConstructNode node)
	{
		visitChildren(node);
	}

	public void visit(JSContinueNode node)
	{
		visitChildren(node);
	}

	public void visit(JSDeclarationNode node)
	{
		visitChildren(node);
	}

	public void visit(JSDefaultNode node)
	{
		visitChildren(node);
	}

	public void visit(JSDoNode node)
	{
		visitChildren(node);
	}

	public void visit(JSElementsNode node)
	{
		visitChildren(node);
	}

	public void visit(JSEmptyNode node)
	{
		visitChildren(node);
	}

	public void visit(JSErrorNode node)
	{
		visitChildren(node);
	}

	public void visit(JSExportDeclarationNode node)
	{
		visitChildren(node);
	}

	public void visit(JSExportSpecifierNode node)
	{
		visitChildren(node);
	}

	public void visit(JSFalseNode node)
	{
		visitChildren(node);
	}

	public void visit(JSFinallyNode node)
	{
		visitChildren(node);
	}

	public void visit(JSForInNode node)
	{
		visitChildren(node);
	}

	public void visit(JSForNode node)
	{
		visitChildren(node);
	}

	public void visit(JSFromClauseNode node)
	{
		visitChildren(node);
	}

	public void visit(JSFunctionNode node)
	{
		visitChildren(node);
	}

	public void visit(JSGetElementNode node)
	{
		visitChildren(node);
	}

	public void visit(JSGetPropertyNode node)
	{
		visitChildren(node);
	}

	public void visit(JSGroupNode node)
	{
		visitChildren(node);
	}

	public void visit(JSIdentifierNode node)
	{
		visitChildren(node);
	}

	public void visit(JSIfNode node)
	{
		visitChildren(node);
	}

	public void visit(JSImportDeclarationNode node)
	{
		visitChildren(node);
	}

	public void visit(JSImportSpecifierNode node)
	{
		visitChildren(node);
	}

	public void visit(JSInvokeNode node)
	{
		visitChildren(node);
	}

	public void visit(JSJsxNode node)
	{
		visitChildren(node);
	}

	public void visit(JSLabelledNode node)
	{
		visitChildren(node);
	}

	/**
	 * JSMethodNode extends JSFunctionNode but its accept calls this overload, so an override of
	 * only visit(JSFunctionNode) misses class and object-literal methods and accessors.
	 */
	public void visit(JSMethodNode node)
	{
		visitChildren(node);
	}

	public void visit(JSNameValuePairNode node)
	{
		visitChildren(node);
	}

	public void visit(JSNullNode node)
	{
		visitChildren(node);
	}

	public void visit(JSNumberNode node)
	{
		visitChildren(node);
	}

	public void visit(JSObjectNode node)
	{
		visitChildren(node);
	}

	public void visit(JSParametersNode node)
	{
		visitChildren(node);
	}

	/**
	 * Reached first when a whole tree is walked through the root's accept, as
	 * JSParseRootNode.getGlobals does.
	 */
	public void visit(JSParseRootNode node)
	{
		visitChildren(node);
	}

	public void visit(JSPostUnaryOperatorNode node)
	{
		visitChildren(node);
	}

	public void visit(JSPreUnaryOperatorNode node)
	{
		visitChildren(node);
	}

	public void visit(JSRegexNode node)
	{
		visitChildren(node);
	}

	public void visit(JSReturnNode node)
	{
		visitChildren(node);
	}

	public void visit(JSSpreadElementNode node)
	{
		visitChildren(node);
	}

	public void visit(JSStatementsNode node)
	{
		visitChildren(node);
	}

	public void visit(JSStringNode node)
	{
		visitChildren(node);
	}

	public void visit(JSSwitchNode node)
	{
		visitChildren(node);
	}

	public void visit(JSThisNode node)
	{
		visitChildren(node);
	}

	public void visit(JSThrowNode node)
	{
		visitChildren(node);
	}

	public void visit(JSTrueNode node)
	{
		visitChildren(node);
	}

	public void visit(JSTryNode node)
	{
		visitChildren(node);
	}

	public void visit(JSVarNode node)
	{
		visitChildren(node);
	}

	public void visit(JSWhileNode node)
	{
		visitChildren(node);
	}

	public void visit(JSWithNode node)
	{
		visitChildren(node);
	}

	/**
	 * Children come back as IParseNode, so each is checked before use; a node with no children
	 * ends the descent here.
	 */
	protected void visitChildren(JSNode node)
	{
		for (IParseNode child : node.getChildren())
		{
			// Children go to accept directly rather than through visit(JSNode), so an override of
			// visit(JSNode) sees only the node it was first called on and none of its descendants;
			// a non-JSNode child is skipped along with its subtree.
			if (child instanceof JSNode)
			{
				((JSNode) child).accept(this);
			}
		}
	}
}

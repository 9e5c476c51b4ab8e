package com.talralin.editor.js.inferencing;

import com.talralin.build.util.BuildHelper;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.parsing.ast.JSArrayNode;
import com.talralin.editor.js.parsing.ast.JSArrowFunctionNode;
import com.talralin.editor.js.parsing.ast.JSAssignmentNode;
import com.talralin.editor.js.parsing.ast.JSCatchNode;
import com.talralin.editor.js.parsing.ast.JSClassNode;
import com.talralin.editor.js.parsing.ast.JSDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSEmptyNode;
import com.talralin.editor.js.parsing.ast.JSErrorNode;
import com.talralin.editor.js.parsing.ast.JSExportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSImportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSImportSpecifierNode;
import com.talralin.editor.js.parsing.ast.JSMethodNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSNodeTypes;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.ast.JSSpreadElementNode;
import com.talralin.editor.js.parsing.ast.JSStatementsNode;
import com.talralin.editor.js.parsing.ast.JSThisNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.Range;

import java.util.LinkedList;

/**
 * Walks the syntax tree building scopes and symbol tables: var/let/const, function and class
 * declarations, parameters (names in destructuring patterns too), catch parameters, imports, and
 * assignments (this.y goes to the type table; X.prototype.y adds X to the type table and is kept
 * under X's prototype property; window.y becomes a global symbol, a.b a property of the symbol). A
 * function's scope covers its body. When the root node is marked delay (full build), yields the CPU
 * at each function.
 */
public class JSSymbolCollector extends JSTreeWalker
{
	private JSScope globals = new JSScope();
	private JSScope scope = globals;
	private boolean delay;
	private int loop;

	@Override
	public void visit(JSParseRootNode node)
	{
		globals.setRange(node);
		delay = node.isDelay();
		visitChildren(node);
	}

	@Override
	public void visit(JSFunctionNode node)
	{
		IParseNode name = node.getFirstChild();
		if (name instanceof JSIdentifierNode && !(node instanceof JSMethodNode) && isStatement(node))
		{
			scope.addSymbol(name.getText(), node);
		}
		if (delay)
		{
			BuildHelper.sleepLoop("JSSymbolCollector", loop++); //$NON-NLS-1$
		}
		JSScope outer = scope;
		scope = new JSScope(outer);
		IParseNode body = node.getBody();
		// the caret right after an arrow function's expression body (=> a|) is still in it
		scope.setRange((body instanceof JSStatementsNode) ? body
				: new Range(body.getStartingOffset(), body.getEndingOffset() + 1));
		for (IParseNode parameter : node.getParameters())
		{
			// a name, a default-value parameter a = 1 or a pattern; a rest parameter is left out
			if (!(parameter instanceof JSSpreadElementNode))
			{
				addNames(parameter);
			}
		}
		((JSNode) body).accept(this);
		scope = outer;
	}

	@Override
	public void visit(JSMethodNode node)
	{
		visit((JSFunctionNode) node);
	}

	@Override
	public void visit(JSArrowFunctionNode node)
	{
		visit((JSFunctionNode) node);
	}

	@Override
	public void visit(JSClassNode node)
	{
		IParseNode name = node.getFirstChild();
		if (name instanceof JSIdentifierNode && isStatement(node))
		{
			scope.addSymbol(name.getText(), node);
		}
		visitChildren(node);
	}

	@Override
	public void visit(JSDeclarationNode node)
	{
		IParseNode value = node.getValue();
		boolean hasValue = value instanceof JSNode && !(value instanceof JSEmptyNode) && !(value instanceof JSErrorNode);
		if (node.getIdentifier() instanceof JSIdentifierNode)
		{
			scope.addSymbol(node.getIdentifier().getText(), hasValue ? (JSNode) value : null);
		}
		else
		{
			addNames(node.getIdentifier());
		}
		visitChildren(node);
	}

	/**
	 * Adds the names a parameter or destructuring pattern binds ({ a, b: c, d = 1, ...e },
	 * [f, g = 2], nested ones), each with its name node as value.
	 */
	private void addNames(IParseNode pattern)
	{
		if (pattern instanceof JSIdentifierNode)
		{
			scope.addSymbol(pattern.getText(), (JSNode) pattern);
		}
		else if (pattern instanceof JSAssignmentNode)
		{
			addNames(pattern.getFirstChild());
		}
		else if (pattern instanceof JSNameValuePairNode)
		{
			// { a = 1 } has no colon: the name is the key; { a: b } binds b
			JSNameValuePairNode pair = (JSNameValuePairNode) pattern;
			addNames((pair.getColon() == null) ? pair.getName() : pair.getValue());
		}
		else if (pattern instanceof JSObjectNode || pattern instanceof JSArrayNode || pattern instanceof JSSpreadElementNode)
		{
			for (IParseNode child : pattern)
			{
				addNames(child);
			}
		}
	}

	@Override
	public void visit(JSCatchNode node)
	{
		if (node.getFirstChild() instanceof JSIdentifierNode)
		{
			scope.addSymbol(node.getFirstChild().getText(), (JSNode) node.getFirstChild());
		}
		visitChildren(node);
	}

	@Override
	public void visit(JSImportDeclarationNode node)
	{
		for (IParseNode child : node)
		{
			if (child instanceof JSImportSpecifierNode)
			{
				scope.addSymbol(child.getLastChild().getText(), node);
			}
		}
	}

	@Override
	public void visit(JSAssignmentNode node)
	{
		JSNode value = (JSNode) node.getRightHandSide();
		if (node.getNodeType() == JSNodeTypes.ASSIGN && !(value instanceof JSErrorNode))
		{
			assign(node.getLeftHandSide(), value);
		}
		visitChildren(node);
	}

	/**
	 * Records lhs = value: lhs is an identifier or a property chain starting with an identifier or
	 * this.
	 */
	private void assign(IParseNode lhs, JSNode value)
	{
		LinkedList<String> path = new LinkedList<String>();
		IParseNode head = lhs;
		while (head instanceof JSGetPropertyNode)
		{
			path.addFirst(head.getLastChild().getText());
			head = head.getFirstChild();
		}
		JSPropertyCollection target;
		if (head instanceof JSThisNode && !path.isEmpty())
		{
			String typeName = getThisTypeName(lhs);
			if (typeName == null)
			{
				return;
			}
			target = globals.getTypes().addType(typeName);
		}
		else if (head instanceof JSIdentifierNode)
		{
			String name = head.getText();
			if ("window".equals(name) && path.size() == 1 && scope.getSymbol(name) == null) //$NON-NLS-1$
			{
				globals.addSymbol(path.getFirst(), value);
				return;
			}
			JSScope owner = scope;
			while (owner != null && !owner.hasLocalSymbol(name))
			{
				owner = owner.getParentScope();
			}
			if (path.isEmpty())
			{
				((owner == null) ? globals : owner).addSymbol(name, value);
				return;
			}
			if (owner == null)
			{
				globals.addSymbol(name, null);
				owner = globals;
			}
			target = owner.getLocalSymbol(name);
			if (path.size() == 2 && "prototype".equals(path.getFirst())) //$NON-NLS-1$
			{
				globals.getTypes().addType(name);
			}
		}
		else
		{
			return;
		}
		String last = path.removeLast();
		for (String segment : path)
		{
			target = target.getOrCreateProperty(segment);
		}
		target.getOrCreateProperty(last).addValue(value);
	}

	/**
	 * The type name of this: the enclosing constructor's name, X for a prototype method
	 * X.prototype.y, or the class name for a class method.
	 */
	public static String getThisTypeName(IParseNode node)
	{
		JSFunctionNode function = ParseUtil.getContainerFunction((JSNode) node);
		while (function instanceof JSArrowFunctionNode)
		{
			function = ParseUtil.getContainerFunction(function);
		}
		if (function instanceof JSMethodNode)
		{
			IParseNode owner = function.getParent();
			return (owner instanceof JSClassNode && owner.getFirstChild() instanceof JSIdentifierNode)
					? owner.getFirstChild().getText() : null;
		}
		String name = ParseUtil.getFunctionName(function);
		if (name == null)
		{
			return null;
		}
		int dot = name.indexOf('.');
		return (dot < 0) ? name : ("this".equals(name.substring(0, dot)) ? null : name.substring(0, dot)); //$NON-NLS-1$
	}

	/**
	 * A function or class in a declaration statement (not an expression).
	 */
	private static boolean isStatement(JSNode node)
	{
		return node.getContainingStatementNode() == node || node.getParent() instanceof JSExportDeclarationNode;
	}

	public JSScope getScope()
	{
		return globals;
	}
}

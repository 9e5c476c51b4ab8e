package com.talralin.editor.js.contentassist;

import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.contentassist.model.ValueElement;
import com.talralin.editor.js.htmlext.DomProperties;
import com.talralin.editor.js.inferencing.JSCurrentNodeTypeInferrer;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSBinaryBooleanOperatorNode;
import com.talralin.editor.js.parsing.ast.JSConstructNode;
import com.talralin.editor.js.parsing.ast.JSExportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSNodeTypes;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSAssignmentNode;
import com.talralin.editor.js.parsing.ast.JSDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.editor.js.parsing.ast.JSWithNode;
import com.talralin.index.core.Index;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Syntax tree helpers for content assist: scopes, property access, function names, expected types,
 * DOM inference and so on.
 */
public class ParseUtil
{
	/**
	 * The property access a.b with node as its member (or as itself); when node is an argument
	 * list, the called a.b; otherwise looked up in statement by node's position, null when none.
	 */
	public static JSGetPropertyNode getGetPropertyNode(IParseNode node, IParseNode statement)
	{
		if (node instanceof JSGetPropertyNode)
		{
			return (JSGetPropertyNode) node;
		}
		if (node != null && node.getParent() instanceof JSGetPropertyNode)
		{
			return (JSGetPropertyNode) node.getParent();
		}
		if (node instanceof JSArgumentsNode && node.getParent() instanceof JSInvokeNode
				&& ((JSInvokeNode) node.getParent()).getExpression() instanceof JSGetPropertyNode)
		{
			return (JSGetPropertyNode) ((JSInvokeNode) node.getParent()).getExpression();
		}
		return (node instanceof JSNode && statement != null) ? getGetPropertyNodeByVisitAst((JSNode) node, statement) : null;
	}

	/**
	 * Finds the innermost property access in the statement containing node's start offset.
	 */
	public static JSGetPropertyNode getGetPropertyNodeByVisitAst(JSNode node, IParseNode statement)
	{
		JSGetPropertyNode result = null;
		IParseNode current = statement;
		while (current != null)
		{
			if (current instanceof JSGetPropertyNode)
			{
				result = (JSGetPropertyNode) current;
			}
			IParseNode next = null;
			for (IParseNode child : current.getChildren())
			{
				if (child.contains(node.getStartingOffset()))
				{
					next = child;
					break;
				}
			}
			current = next;
		}
		return result;
	}

	/**
	 * Types of a in property access a.b (a modifiable list); context "Vue"/"Context" decides the
	 * type of this.
	 */
	public static List<TypeElement> getParentObjectTypes(Project project, TextDocument document, IParseNode node,
			JSGetPropertyNode propertyNode, int offset, boolean includeIndex, String context)
	{
		List<TypeElement> result = new ArrayList<TypeElement>();
		if (propertyNode == null)
		{
			return result;
		}
		JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(getScopeAtOffset(propertyNode, offset), project,
				document);
		inferrer.setContextType(context);
		result.addAll(inferrer.getTypes(propertyNode.getLeftHandSide()));
		return result;
	}

	/**
	 * Innermost scope containing offset; null when node is not in a JS syntax tree.
	 */
	public static JSScope getScopeAtOffset(IParseNode node, int offset)
	{
		JSScope globals = getGlobalScope(node);
		return (globals == null) ? null : globals.getScopeAtOffset(offset);
	}

	public static JSScope getGlobalScope(IParseNode node)
	{
		IParseNode root = (node == null) ? null : node.getRootNode();
		return (root instanceof JSParseRootNode) ? ((JSParseRootNode) root).getGlobals() : null;
	}

	/**
	 * Types expected for an object literal (type name → allowed values): inferred from where it is
	 * (argument, assignment, export); as a property value of an outer literal, the type of the
	 * member of that name in the outer expected types.
	 */
	public static Map<String, List<ValueElement>> getLiteralPropertyType(JSNode object,
			JSCurrentNodeTypeInferrer inferrer, Index index, JSIndexQueryHelper queryHelper)
	{
		IParseNode parent = object.getParent();
		if (parent instanceof JSNameValuePairNode && parent.getParent() instanceof JSObjectNode)
		{
			JSObjectNode outer = (JSObjectNode) parent.getParent();
			JSCurrentNodeTypeInferrer outerInferrer = new JSCurrentNodeTypeInferrer(
					getScopeAtOffset(outer, outer.getStartingOffset()), inferrer.getProject(), inferrer.getDocument(),
					queryHelper, outer);
			return getMemberType((JSNameValuePairNode) parent, outerInferrer, index, queryHelper, new ArrayList<String>());
		}
		if (parent instanceof JSNode)
		{
			((JSNode) parent).accept(inferrer);
		}
		return inferrer.getTypeValues();
	}

	/**
	 * Type expected for the value of key-value pair pair in an object literal: the type of the
	 * member of that name in the outer literal's expected types; ownerTypes receives the outer
	 * literal's expected types.
	 */
	private static Map<String, List<ValueElement>> getMemberType(JSNameValuePairNode pair,
			JSCurrentNodeTypeInferrer inferrer, Index index, JSIndexQueryHelper queryHelper, List<String> ownerTypes)
	{
		Map<String, List<ValueElement>> result = new HashMap<String, List<ValueElement>>();
		String name = getPropertyName(pair.getName());
		for (String type : getLiteralPropertyType((JSObjectNode) pair.getParent(), inferrer, index, queryHelper).keySet())
		{
			ownerTypes.add(type);
			for (PropertyElement property : queryHelper.getTypeMembers(index, type, name))
			{
				for (String typeName : property.getTypeNames())
				{
					result.put(typeName, property.getValues());
				}
			}
		}
		return result;
	}

	/**
	 * Name of a key: a string's content, otherwise the text.
	 */
	private static String getPropertyName(IParseNode name)
	{
		return (name instanceof JSStringNode) ? ((JSStringNode) name).getString() : name.getText();
	}

	/**
	 * The Vue instance options containing node; null when not in Vue options.
	 */
	public static JSNode getVueInstance(IParseNode node)
	{
		for (IParseNode current = node; current != null; current = current.getParent())
		{
			if (current instanceof JSObjectNode && isVueOptions(current))
			{
				return (JSNode) current;
			}
		}
		return null;
	}

	/**
	 * Whether the object literal is component options: export default {}, module.exports = {}, new
	 * Vue({}), an argument of Vue.component/extend.
	 */
	private static boolean isVueOptions(IParseNode object)
	{
		IParseNode parent = object.getParent();
		if (parent instanceof JSExportDeclarationNode)
		{
			return ((JSExportDeclarationNode) parent).isDefault();
		}
		if (parent instanceof JSAssignmentNode)
		{
			return "module.exports".equals(((JSAssignmentNode) parent).getLeftHandSide().toString()); //$NON-NLS-1$
		}
		if (parent instanceof JSArgumentsNode)
		{
			IParseNode call = parent.getParent();
			String callee = (call instanceof JSConstructNode) ? ((JSConstructNode) call).getExpression().toString()
					: (call instanceof JSInvokeNode) ? ((JSInvokeNode) call).getExpression().toString() : null;
			return VUE_CALLS.contains(callee);
		}
		return false;
	}

	private static final List<String> VUE_CALLS = Arrays.asList("Vue", "Vue.component", "Vue.extend"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The value an identifier is bound to (the symbol's first value in the scope); for the right
	 * side of an assignment, its left side; other nodes return themselves.
	 */
	public static JSNode getEqualsExpressNode(IParseNode node)
	{
		if (node instanceof JSIdentifierNode)
		{
			JSScope scope = getScopeAtOffset(node, node.getStartingOffset());
			JSPropertyCollection symbol = (scope == null) ? null : scope.getSymbol(node.getText());
			if (symbol != null && !symbol.getValues().isEmpty())
			{
				return symbol.getValues().get(0);
			}
		}
		if (node != null && node.getParent() instanceof JSAssignmentNode
				&& ((JSAssignmentNode) node.getParent()).getRightHandSide() == node)
		{
			return (JSNode) ((JSAssignmentNode) node.getParent()).getLeftHandSide();
		}
		return (node instanceof JSNode) ? (JSNode) node : null;
	}

	/**
	 * Identifiers equal to node (assigned the same value).
	 */
	public static List<JSNode> getEqualsIdentifierNode(IParseNode node)
	{
		List<JSNode> result = new ArrayList<JSNode>();
		if (node instanceof JSIdentifierNode)
		{
			JSScope scope = getScopeAtOffset(node, node.getStartingOffset());
			JSPropertyCollection symbol = (scope == null) ? null : scope.getSymbol(node.getText());
			if (symbol != null)
			{
				result.addAll(symbol.getValues());
			}
		}
		if (result.isEmpty() && node instanceof JSNode)
		{
			result.add((JSNode) node);
		}
		return result;
	}

	/**
	 * The with statements containing node, innermost first.
	 */
	public static Queue<JSWithNode> getContainingWithNodes(JSNode node)
	{
		Queue<JSWithNode> result = new LinkedList<JSWithNode>();
		for (IParseNode parent = node.getParent(); parent != null; parent = parent.getParent())
		{
			if (parent instanceof JSWithNode)
			{
				result.add((JSWithNode) parent);
			}
		}
		return result;
	}

	/**
	 * The function containing node; null when node is null or not in a function.
	 */
	public static JSFunctionNode getContainerFunction(JSNode node)
	{
		IParseNode parent = (node == null) ? null : node.getParent();
		while (parent != null && !(parent instanceof JSFunctionNode))
		{
			parent = parent.getParent();
		}
		return (JSFunctionNode) parent;
	}

	/**
	 * Function name: the declared name, or the name it is assigned to (e.g. Foo.prototype.bar),
	 * variable name, property name; null when none.
	 */
	public static String getFunctionName(JSFunctionNode function)
	{
		if (function == null)
		{
			return null;
		}
		if (function.getFirstChild() instanceof JSIdentifierNode)
		{
			return function.getFirstChild().getText();
		}
		IParseNode parent = function.getParent();
		if (parent instanceof JSAssignmentNode)
		{
			return getAssignmentLeftNodeName((JSAssignmentNode) parent);
		}
		if (parent instanceof JSDeclarationNode || parent instanceof JSNameValuePairNode)
		{
			return getPropertyName(parent.getFirstChild());
		}
		return null;
	}

	public static String getAssignmentLeftNodeName(JSAssignmentNode assignment)
	{
		return assignment.getLeftHandSide().toString();
	}

	/**
	 * Type name a nested function stands for.
	 */
	public static String getNestedFunctionTypeName(JSFunctionNode function)
	{
		return getFunctionName(function);
	}

	/**
	 * Removes parent type properties overridden by child types.
	 */
	public static List<PropertyElement> filterParentProperty(List<String> types, List<PropertyElement> properties)
	{
		Map<String, PropertyElement> result = new LinkedHashMap<String, PropertyElement>();
		for (PropertyElement property : properties)
		{
			PropertyElement kept = result.get(property.getName());
			if (kept == null || types.indexOf(property.getOwningType()) < types.indexOf(kept.getOwningType()))
			{
				result.put(property.getName(), property);
			}
		}
		return new ArrayList<PropertyElement>(result.values());
	}

	/**
	 * Types expected at the node at the cursor (usually a string) (type name → allowed values);
	 * parentTypes receives the types of its owning object.
	 */
	public static Map<String, List<ValueElement>> infererCurrentNodeType(IParseNode node, int offset,
			List<String> parentTypes, Project project, TextDocument document)
	{
		if (!(node instanceof JSNode) || !(node.getParent() instanceof JSNode))
		{
			return new HashMap<String, List<ValueElement>>();
		}
		JSIndexQueryHelper queryHelper = (project == null) ? null : project.getJSIndexQueryHelper(document);
		JSNode parent = (JSNode) node.getParent();
		if (parent instanceof JSNameValuePairNode && parent.getParent() instanceof JSObjectNode && parent.getLastChild() == node)
		{
			JSCurrentNodeTypeInferrer inferrer = new JSCurrentNodeTypeInferrer(getScopeAtOffset(node, offset), project,
					document, queryHelper, (JSObjectNode) parent.getParent());
			return getMemberType((JSNameValuePairNode) parent, inferrer, project.getIndex(), queryHelper, parentTypes);
		}
		JSCurrentNodeTypeInferrer inferrer = new JSCurrentNodeTypeInferrer(getScopeAtOffset(node, offset), project,
				document, queryHelper, (JSNode) node);
		// typeof x == '...'
		if (parent instanceof JSBinaryBooleanOperatorNode && parent.getFirstChild().getNodeType() == JSNodeTypes.TYPEOF)
		{
			((JSNode) parent.getFirstChild()).accept(inferrer);
		}
		else
		{
			parent.accept(inferrer);
		}
		parentTypes.addAll(inferrer.getParentTypes());
		return inferrer.getTypeValues();
	}

	/**
	 * Whether the owning object's types include a type taking a file path.
	 */
	public static boolean isParentContainURIType(List<String> parentTypes)
	{
		for (String type : parentTypes)
		{
			if (type != null && type.endsWith("URIString")) //$NON-NLS-1$
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Infers the DOM element an expression refers to (e.g. document.getElementById('x')).
	 */
	public static DomProperties inferrerDomProperties(JSNode node, JSScope scope)
	{
		DomProperties result = new DomProperties();
		JSNode target = node;
		IParseNode parent = (node == null) ? null : node.getParent();
		if (parent instanceof JSArgumentsNode && parent.getParent() instanceof JSInvokeNode
				&& ((JSInvokeNode) parent.getParent()).getExpression() instanceof JSGetPropertyNode)
		{
			target = (JSNode) ((JSInvokeNode) parent.getParent()).getExpression().getFirstChild();
		}
		else if (parent instanceof JSAssignmentNode && ((JSAssignmentNode) parent).getLeftHandSide() instanceof JSGetPropertyNode)
		{
			target = (JSNode) ((JSAssignmentNode) parent).getLeftHandSide().getFirstChild();
		}
		target = getEqualsExpressNode(target);
		if (target instanceof JSInvokeNode && ((JSInvokeNode) target).getExpression() instanceof JSGetPropertyNode)
		{
			String method = ((JSInvokeNode) target).getExpression().getLastChild().getText();
			String value = inferrerArgValue((JSArgumentsNode) ((JSInvokeNode) target).getArguments(), 0);
			if (value == null)
			{
				return result;
			}
			if ("getElementById".equals(method) || ("querySelector".equals(method) && value.startsWith("#"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				result.addId(value.startsWith("#") ? value.substring(1) : value); //$NON-NLS-1$
			}
			else if ("querySelector".equals(method) && value.startsWith(".")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				result.getClasses().add(value.substring(1));
			}
			else if ("createElement".equals(method) || "getElementsByTagName".equals(method) || "querySelector".equals(method)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				result.addTag(value);
			}
		}
		return result;
	}

	/**
	 * Infers the HTML attribute name being set: name in setAttribute(name, '...'), or name in
	 * x.name = '...'.
	 */
	public static String inferrerAttrName(JSNode node, Project project, TextDocument document)
	{
		IParseNode parent = (node == null) ? null : node.getParent();
		if (parent instanceof JSArgumentsNode && parent.getChildIndex(node) == 1 && parent.getParent() instanceof JSInvokeNode)
		{
			IParseNode callee = ((JSInvokeNode) parent.getParent()).getExpression();
			if (callee instanceof JSGetPropertyNode && "setAttribute".equals(callee.getLastChild().getText())) //$NON-NLS-1$
			{
				return inferrerArgValue((JSArgumentsNode) parent, 0);
			}
		}
		if (parent instanceof JSAssignmentNode && ((JSAssignmentNode) parent).getLeftHandSide() instanceof JSGetPropertyNode)
		{
			return ((JSAssignmentNode) parent).getLeftHandSide().getLastChild().getText();
		}
		return null;
	}

	/**
	 * String value of the index-th argument when it is a string literal, otherwise null.
	 */
	public static String inferrerArgValue(JSArgumentsNode arguments, int index)
	{
		IParseNode argument = arguments.getChild(index);
		return (argument instanceof JSStringNode) ? ((JSStringNode) argument).getString() : null;
	}
}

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
 * 内容辅助用的语法树工具：作用域、属性访问、函数名、期望类型与 DOM 推断等。
 */
public class ParseUtil
{
	/**
	 * 以 node 为成员（或本身）的属性访问 a.b；node 为参数列表时为被调用的 a.b；都不是时在 statement 中按 node 的位置查找，
	 * 没有时为 null。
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
	 * 在语句中找包含 node 起始位置的最内层属性访问。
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
	 * 属性访问 a.b 中 a 的类型（可修改的列表）；context 为 "Vue"/"Context" 时决定 this 的类型。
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
	 * 包含 offset 的最内层作用域；node 不属于 JS 语法树时为 null。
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
	 * 对象字面量期望的类型（类型名 → 可选值）：由它所在的位置（参数、赋值、导出）推断；
	 * 作为外层字面量的属性值时为外层期望类型中同名成员的类型。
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
	 * 对象字面量中键值对 pair 的值期望的类型：外层字面量期望类型中同名成员的类型；ownerTypes 收到外层字面量期望的类型。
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
	 * 键的名称：字符串为其内容，其它为文本。
	 */
	private static String getPropertyName(IParseNode name)
	{
		return (name instanceof JSStringNode) ? ((JSStringNode) name).getString() : name.getText();
	}

	/**
	 * 包含 node 的 Vue 实例选项；不在 Vue 选项中时为 null。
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
	 * 对象字面量是否为组件选项：export default {}、module.exports = {}、new Vue({})、Vue.component/extend 的参数。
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
	 * 标识符所绑定的值（作用域中该符号的第一个值）；其它节点为其本身。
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
		return (node instanceof JSNode) ? (JSNode) node : null;
	}

	/**
	 * 与 node 相等（被赋为同一值）的标识符。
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
	 * 包含 node 的 with 语句，由内向外。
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
	 * 包含 node 的函数；node 为 null 或不在函数中时为 null。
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
	 * 函数的名称：声明名，或它被赋给的名称（如 Foo.prototype.bar）、变量名、属性名；没有时为 null。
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
	 * 嵌套函数所代表的类型名。
	 */
	public static String getNestedFunctionTypeName(JSFunctionNode function)
	{
		return getFunctionName(function);
	}

	/**
	 * 去掉被子类型覆盖的父类型属性。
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
	 * 光标处节点（通常为字符串）期望的类型（类型名 → 可选值）；parentTypes 收到其所属对象的类型。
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
		if (parent instanceof JSBinaryBooleanOperatorNode && parent.getFirstChild().getNodeType() == JSNodeTypes.TYPEOF) // typeof x == '...'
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
	 * 所属对象的类型中是否有取文件路径的类型。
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
	 * 由表达式推断它所指的 DOM 元素（如 document.getElementById('x')）。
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
	 * 由表达式推断所设置的 HTML 属性名：setAttribute(name, '...') 的 name，或 x.name = '...' 的 name。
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
	 * 第 index 个参数为字符串字面量时的字符串值，否则为 null。
	 */
	public static String inferrerArgValue(JSArgumentsNode arguments, int index)
	{
		IParseNode argument = arguments.getChild(index);
		return (argument instanceof JSStringNode) ? ((JSStringNode) argument).getString() : null;
	}
}

package com.talralin.editor.js.contentassist;

import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.contentassist.model.ValueElement;
import com.talralin.editor.js.htmlext.DomProperties;
import com.talralin.editor.js.inferencing.JSCurrentNodeTypeInferrer;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 内容辅助用的语法树工具：作用域、属性访问、函数名等。依赖类型推断的方法由后续实现提供（结果为空）。
 */
public class ParseUtil
{
	/**
	 * 以 node 为成员（或本身）的属性访问 a.b；都不是时为 null。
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
		return null;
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

	public static List<TypeElement> getParentObjectTypes(Project project, TextDocument document, IParseNode node,
			JSGetPropertyNode propertyNode, int offset, boolean includeIndex, String context)
	{
		return new ArrayList<TypeElement>();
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

	public static Map<String, List<ValueElement>> getLiteralPropertyType(JSNode object,
			JSCurrentNodeTypeInferrer inferrer, Index index, JSIndexQueryHelper queryHelper)
	{
		return new HashMap<String, List<ValueElement>>();
	}

	/**
	 * 包含 node 的 Vue 实例选项；不在 Vue 选项中时为 null。
	 */
	public static JSNode getVueInstance(IParseNode node)
	{
		return null;
	}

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
		return new ArrayList<JSNode>();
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
			IParseNode name = parent.getFirstChild();
			return (name instanceof JSStringNode) ? ((JSStringNode) name).getString() : name.getText();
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
		return properties;
	}

	public static Map<String, List<ValueElement>> infererCurrentNodeType(IParseNode node, int offset,
			List<String> parentTypes, Project project, TextDocument document)
	{
		return new HashMap<String, List<ValueElement>>();
	}

	public static boolean isParentContainURIType(List<String> parentTypes)
	{
		return false;
	}

	/**
	 * 由表达式推断它所指的 DOM 元素（如 document.getElementById('x')）。
	 */
	public static DomProperties inferrerDomProperties(JSNode node, JSScope scope)
	{
		return new DomProperties();
	}

	/**
	 * 由表达式推断所设置的 HTML 属性名（如 setAttribute 的第一个参数）。
	 */
	public static String inferrerAttrName(JSNode node, Project project, TextDocument document)
	{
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

package com.talralin.editor.js.contentassist.inferencing;

import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.FunctionTypeElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.inferencing.JSSymbolCollector;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSArrayNode;
import com.talralin.editor.js.parsing.ast.JSAssignmentNode;
import com.talralin.editor.js.parsing.ast.JSBinaryArithmeticOperatorNode;
import com.talralin.editor.js.parsing.ast.JSBinaryBooleanOperatorNode;
import com.talralin.editor.js.parsing.ast.JSClassNode;
import com.talralin.editor.js.parsing.ast.JSConditionalNode;
import com.talralin.editor.js.parsing.ast.JSConstructNode;
import com.talralin.editor.js.parsing.ast.JSDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSFalseNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSGroupNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSImportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSImportSpecifierNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSMethodNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSNodeTypes;
import com.talralin.editor.js.parsing.ast.JSNumberNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParametersNode;
import com.talralin.editor.js.parsing.ast.JSRegexNode;
import com.talralin.editor.js.parsing.ast.JSReturnNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.editor.js.parsing.ast.JSThisNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;
import com.talralin.editor.js.parsing.ast.JSTrueNode;
import com.talralin.editor.js.sdoc.model.DocumentationBlock;
import com.talralin.editor.js.sdoc.model.Tag;
import com.talralin.editor.js.sdoc.model.TagType;
import com.talralin.editor.js.sdoc.model.Type;
import com.talralin.index.core.Index;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Node type inference for content assist: visits an expression node to get its type. Literals, new,
 * assignments and declarations (via the scope), property access (inline types or indexed types and
 * their ancestors), function return values (doc comment or return statements), this and import.
 * Object literals are "ObjectLiteral" types with properties, functions are FunctionTypeElement.
 */
public class JSAssistNodeTypeInferrer extends JSTreeWalker
{
	private static final String OBJECT_LITERAL = "ObjectLiteral"; //$NON-NLS-1$

	private JSScope scope;
	private Project project;
	private TextDocument document;
	private JSIndexQueryHelper queryHelper;
	private String contextType;
	private List<TypeElement> types = new ArrayList<TypeElement>();
	/** Nodes being inferred, to prevent recursion */
	private Set<IParseNode> active = new HashSet<IParseNode>();

	public JSAssistNodeTypeInferrer(JSScope scope, Project project, TextDocument document)
	{
		this(scope, project, document, null);
	}

	public JSAssistNodeTypeInferrer(JSScope scope, Project project, TextDocument document, JSIndexQueryHelper queryHelper)
	{
		this.scope = scope;
		this.project = project;
		this.document = document;
		this.queryHelper = queryHelper;
	}

	/**
	 * "Vue" or "Context": decides the type of this.
	 */
	public void setContextType(String contextType)
	{
		this.contextType = contextType;
	}

	/**
	 * Does not descend into a visited node: adds its type to the result (for visit(JSReturnNode)
	 * etc. the type of its expression).
	 */
	@Override
	protected void visitChildren(JSNode node)
	{
		for (TypeElement type : infer(node))
		{
			if (!JSTypeUtil.hasContains(types, type.getName()) || type.hasProperties())
			{
				types.add(type);
			}
		}
	}

	public List<TypeElement> getTypes()
	{
		return types;
	}

	/**
	 * Infers the types of node.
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
			if (!result.contains(type.getName()))
			{
				result.add(type.getName());
			}
		}
		return result;
	}

	/**
	 * Types of the node; an empty list when none can be inferred.
	 */
	protected List<TypeElement> infer(IParseNode node)
	{
		List<TypeElement> result = new ArrayList<TypeElement>();
		if (node == null || !active.add(node))
		{
			return result;
		}
		try
		{
			if (node instanceof JSStringNode)
			{
				result.add(named("String")); //$NON-NLS-1$
			}
			else if (node instanceof JSNumberNode)
			{
				result.add(named("Number")); //$NON-NLS-1$
			}
			else if (node instanceof JSTrueNode || node instanceof JSFalseNode)
			{
				result.add(named("Boolean")); //$NON-NLS-1$
			}
			else if (node instanceof JSRegexNode)
			{
				result.add(named("RegExp")); //$NON-NLS-1$
			}
			else if (node instanceof JSArrayNode)
			{
				result.add(named("Array")); //$NON-NLS-1$
			}
			else if (node instanceof JSObjectNode)
			{
				result.add(objectType((JSObjectNode) node));
			}
			else if (node instanceof JSFunctionNode)
			{
				result.add(new FunctionTypeElement(createFunction((JSFunctionNode) node, null)));
			}
			else if (node instanceof JSClassNode)
			{
				result.add(named("Function")); //$NON-NLS-1$
				// the class's static methods; its other methods belong to instances (localType)
				TypeElement type = addMethods(named("Function"), (JSClassNode) node, true); //$NON-NLS-1$
				if (type.hasProperties())
				{
					result.add(type);
				}
			}
			else if (node instanceof JSIdentifierNode)
			{
				result.addAll(inferIdentifier((JSIdentifierNode) node));
			}
			else if (node instanceof JSThisNode)
			{
				result.addAll(inferThis(node));
			}
			else if (node instanceof JSConstructNode)
			{
				result.add(localType(((JSConstructNode) node).getExpression().toString()));
			}
			else if (node instanceof JSInvokeNode)
			{
				String module = getRequireId((JSInvokeNode) node);
				if (module != null)
				{
					result.add(named(module + ".exports")); //$NON-NLS-1$
				}
				else
				{
					for (TypeElement type : infer(((JSInvokeNode) node).getExpression()))
					{
						if (type instanceof FunctionTypeElement && ((FunctionTypeElement) type).toFunction() != null)
						{
							for (String name : ((FunctionTypeElement) type).toFunction().getReturnTypeNames())
							{
								result.add(localType(name));
							}
						}
					}
				}
			}
			else if (node instanceof JSGetPropertyNode)
			{
				result.addAll(inferMember((JSGetPropertyNode) node));
			}
			else if (node instanceof JSAssignmentNode)
			{
				result.addAll(infer(((JSAssignmentNode) node).getRightHandSide()));
			}
			else if (node instanceof JSBinaryBooleanOperatorNode)
			{
				short type = ((JSNode) node).getNodeType();
				if (type == JSNodeTypes.LOGICAL_OR || type == JSNodeTypes.LOGICAL_AND || type == JSNodeTypes.NULLISH)
				{
					result.addAll(infer(node.getFirstChild()));
					result.addAll(infer(node.getLastChild()));
				}
				else
				{
					result.add(named("Boolean")); //$NON-NLS-1$
				}
			}
			else if (node instanceof JSBinaryArithmeticOperatorNode)
			{
				boolean isString = false;
				if (((JSNode) node).getNodeType() == JSNodeTypes.ADD)
				{
					isString = JSTypeUtil.hasContains(infer(node.getFirstChild()), "String") //$NON-NLS-1$
							|| JSTypeUtil.hasContains(infer(node.getLastChild()), "String"); //$NON-NLS-1$
				}
				result.add(named(isString ? "String" : "Number")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (node instanceof JSConditionalNode)
			{
				result.addAll(infer(node.getChild(1)));
				result.addAll(infer(node.getChild(2)));
			}
			else if (node instanceof JSGroupNode || node instanceof JSReturnNode)
			{
				result.addAll(infer(node.getFirstChild()));
			}
			else if (node instanceof JSArgumentsNode)
			{
				for (IParseNode child : node)
				{
					result.addAll(infer(child));
				}
			}
			else if (node instanceof JSImportDeclarationNode)
			{
				for (IParseNode child : node)
				{
					if (child instanceof JSImportSpecifierNode)
					{
						result.addAll(inferImport((JSImportDeclarationNode) node, child.getLastChild().getText()));
					}
				}
			}
		}
		finally
		{
			active.remove(node);
		}
		return result;
	}

	private static TypeElement named(String name)
	{
		return JSTypeUtil.createEmptyType(name);
	}

	/**
	 * Inline type of an object literal: a property element per property (a function element for
	 * functions).
	 */
	protected TypeElement objectType(JSObjectNode object)
	{
		TypeElement type = named(OBJECT_LITERAL);
		for (Map.Entry<String, JSNode> entry : object.getProperties().entrySet())
		{
			type.addProperty(createProperty(entry.getKey(), entry.getValue()));
		}
		return type;
	}

	/**
	 * Property element named name with value value.
	 */
	protected PropertyElement createProperty(String name, JSNode value)
	{
		if (value instanceof JSFunctionNode)
		{
			return createFunction((JSFunctionNode) value, name);
		}
		PropertyElement property = new PropertyElement();
		property.setName(name);
		if (value != null)
		{
			for (TypeElement type : infer(value))
			{
				property.addType(type.getName());
			}
		}
		return property;
	}

	/**
	 * Function element: parameters and description from the doc comment, return types from @return,
	 * else from return statements.
	 */
	protected FunctionElement createFunction(JSFunctionNode function, String name)
	{
		FunctionElement element = new FunctionElement();
		element.setName((name != null) ? name : ParseUtil.getFunctionName(function));
		element.addType("Function"); //$NON-NLS-1$
		DocumentationBlock block = function.getDocumentation();
		JSTypeUtil.applyDocumentation(element, function, block);
		if (element.getReturnTypeNames().isEmpty())
		{
			for (JSReturnNode returnNode : function.getReturnNodes())
			{
				for (TypeElement type : infer(returnNode))
				{
					element.addReturnType(type.getName());
				}
			}
		}
		return element;
	}

	private List<TypeElement> inferIdentifier(JSIdentifierNode node)
	{
		List<TypeElement> result = new ArrayList<TypeElement>();
		String name = node.getText();
		IParseNode parent = node.getParent();
		IParseNode pattern = (parent == null) ? null : parent.getParent();
		if (parent instanceof JSNameValuePairNode && pattern.getParent() instanceof JSDeclarationNode
				&& ((JSDeclarationNode) pattern.getParent()).getIdentifier() == pattern)
		{
			// a name bound by an object pattern ({ a }, { key: a }): member key of the declared value
			return memberOf(infer(((JSDeclarationNode) pattern.getParent()).getValue()),
					((JSNameValuePairNode) parent).getName().getText());
		}
		if (parent instanceof JSParametersNode)
		{
			// parameter: take its type from @param in the enclosing function's doc comment
			DocumentationBlock block = ((JSNode) parent.getParent()).getDocumentation();
			if (block != null)
			{
				for (Tag tag : block.getTags(TagType.PARAM))
				{
					if (name.equals(tag.getName()))
					{
						for (Type type : tag.getTypes())
						{
							result.add(named(type.getName()));
						}
					}
				}
			}
			return result;
		}
		JSScope local = scopeAt(node);
		JSPropertyCollection symbol = (local == null) ? null : local.getSymbol(name);
		if (symbol != null)
		{
			for (JSNode value : symbol.getValues())
			{
				result.addAll((value instanceof JSImportDeclarationNode)
						? inferImport((JSImportDeclarationNode) value, name) : infer(value));
			}
			if (!result.isEmpty() || !symbol.getValues().isEmpty())
			{
				return result;
			}
		}
		if ("window".equals(name)) //$NON-NLS-1$
		{
			result.add(named(JSTypeUtil.getDefaultGlobalType()));
			return result;
		}
		// members of the global object (metadata or global symbols in the project); a name that is
		// a type name also has that type's constructor
		result = memberTypes(JSTypeUtil.getDefaultGlobalType(), name);
		JSIndexQueryHelper helper = getQueryHelper();
		if (helper != null && !(result.size() == 1 && result.get(0) instanceof FunctionTypeElement))
		{
			for (TypeElement type : helper.getTypes((project == null) ? null : project.getIndex(), name, true))
			{
				for (FunctionElement constructor : type.getConstructors())
				{
					result.add(new FunctionTypeElement(constructor));
				}
			}
		}
		return result;
	}

	/**
	 * this: in Vue/quick app options, the component's data and methods plus "Vue"/"Context"; in
	 * constructors, prototype methods and class methods, their type; at top level, Window.
	 */
	private List<TypeElement> inferThis(IParseNode node)
	{
		List<TypeElement> result = new ArrayList<TypeElement>();
		// With none set, the context is as the JS content processor picks it: Context in a quick app,
		// otherwise Vue, which counts only inside component options.
		String contextType = (this.contextType != null) ? this.contextType
				: (project != null && project.hasNature("QuickApp")) ? "Context" : "Vue"; //$NON-NLS-1$ //$NON-NLS-2$
		JSNode options = ("Vue".equals(contextType) || "Context".equals(contextType)) //$NON-NLS-1$ //$NON-NLS-2$
				? ParseUtil.getVueInstance(node) : null;
		if (options instanceof JSObjectNode)
		{
			TypeElement type = named(OBJECT_LITERAL);
			Map<String, JSNode> properties = ((JSObjectNode) options).getProperties();
			String[] groups = "Vue".equals(contextType) //$NON-NLS-1$
					? new String[] { "data", "props", "computed", "methods" } //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					: new String[] { "data", "private", "protected", "public" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			for (String group : groups)
			{
				addGroupProperties(type, properties.get(group));
			}
			if ("Context".equals(contextType)) //$NON-NLS-1$
			{
				for (Map.Entry<String, JSNode> entry : properties.entrySet())
				{
					if (entry.getValue() instanceof JSFunctionNode)
					{
						type.addProperty(createProperty(entry.getKey(), entry.getValue()));
					}
				}
			}
			result.add(type);
			result.add(named(contextType));
			return result;
		}
		String typeName = JSSymbolCollector.getThisTypeName(node);
		if (typeName != null)
		{
			result.add(localType(typeName));
		}
		else if (ParseUtil.getContainerFunction((JSNode) node) == null)
		{
			result.add(named(JSTypeUtil.getDefaultGlobalType()));
		}
		return result;
	}

	/**
	 * Adds the members of one group of component options (data function or object, props array or
	 * object, computed, methods) to type.
	 */
	private void addGroupProperties(TypeElement type, JSNode group)
	{
		if (group instanceof JSFunctionNode)
		{
			for (JSReturnNode returnNode : ((JSFunctionNode) group).getReturnNodes())
			{
				addGroupProperties(type, (JSNode) returnNode.getFirstChild());
			}
		}
		else if (group instanceof JSObjectNode)
		{
			for (Map.Entry<String, JSNode> entry : ((JSObjectNode) group).getProperties().entrySet())
			{
				type.addProperty(createProperty(entry.getKey(), entry.getValue()));
			}
		}
		else if (group instanceof JSArrayNode)
		{
			for (IParseNode item : group)
			{
				if (item instanceof JSStringNode)
				{
					type.addProperty(createProperty(((JSStringNode) item).getString(), null));
				}
			}
		}
	}

	/**
	 * The type named name; types defined in this file (constructors, classes) carry their instance
	 * properties.
	 */
	protected TypeElement localType(String name)
	{
		TypeElement type = named(name);
		JSScope globals = globals();
		if (globals == null)
		{
			return type;
		}
		JSPropertyCollection instance = globals.getTypes().getPropertyCollection(name);
		JSPropertyCollection symbol = globals.getLocalSymbol(name);
		List<JSPropertyCollection> groups = new ArrayList<JSPropertyCollection>();
		if (instance != null)
		{
			groups.add(instance);
		}
		if (symbol != null && symbol.hasProperty("prototype")) //$NON-NLS-1$
		{
			groups.add(symbol.getProperty("prototype")); //$NON-NLS-1$
		}
		for (JSPropertyCollection group : groups)
		{
			for (String propertyName : group.getPropertyNames())
			{
				List<JSNode> values = group.getProperty(propertyName).getValues();
				type.addProperty(createProperty(propertyName, values.isEmpty() ? null : values.get(0)));
			}
		}
		if (symbol != null)
		{
			for (JSNode value : symbol.getValues())
			{
				if (value instanceof JSClassNode)
				{
					addMethods(type, (JSClassNode) value, false);
				}
			}
		}
		return type;
	}

	/**
	 * Adds the static or the instance methods (constructor excepted) of a class to type.
	 */
	private TypeElement addMethods(TypeElement type, JSClassNode node, boolean isStatic)
	{
		for (JSMethodNode method : node.getMethods(isStatic))
		{
			if (!"constructor".equals(method.getMethodName())) //$NON-NLS-1$
			{
				type.addProperty(createFunction(method, method.getMethodName()));
			}
		}
		return type;
	}

	/**
	 * a.b: the value of a's symbol table property b, or the type of member b of a's types
	 * (ancestors included).
	 */
	private List<TypeElement> inferMember(JSGetPropertyNode node)
	{
		List<TypeElement> result = new ArrayList<TypeElement>();
		String member = node.getRightHandSide().getText();
		JSPropertyCollection object = symbolOf(node.getLeftHandSide());
		if (object != null && object.hasProperty(member))
		{
			for (JSNode value : object.getProperty(member).getValues())
			{
				result.addAll(infer(value));
			}
			if (!result.isEmpty())
			{
				return result;
			}
		}
		return memberOf(infer(node.getLeftHandSide()), member);
	}

	/**
	 * Types of member member of the given types (their ancestors included).
	 */
	private List<TypeElement> memberOf(List<TypeElement> types, String member)
	{
		List<TypeElement> result = new ArrayList<TypeElement>();
		for (TypeElement type : types)
		{
			PropertyElement property = type.getProperty(member);
			if (property instanceof FunctionElement)
			{
				result.add(new FunctionTypeElement((FunctionElement) property));
			}
			else if (property != null)
			{
				for (String name : property.getTypeNames())
				{
					result.add(named(name));
				}
			}
			else
			{
				result.addAll(memberTypes(type.getName(), member));
			}
		}
		return result;
	}

	/**
	 * Symbol table property collection of an identifier or property chain; null when none.
	 */
	private JSPropertyCollection symbolOf(IParseNode node)
	{
		if (node instanceof JSIdentifierNode)
		{
			JSScope local = scopeAt(node);
			return (local == null) ? null : local.getSymbol(node.getText());
		}
		if (node instanceof JSGetPropertyNode)
		{
			JSPropertyCollection object = symbolOf(node.getFirstChild());
			return (object == null) ? null : object.getProperty(node.getLastChild().getText());
		}
		return null;
	}

	/**
	 * Type of member member of indexed type typeName (ancestors included, first found wins); a
	 * function member gives a FunctionTypeElement carrying the function.
	 */
	private List<TypeElement> memberTypes(String typeName, String member)
	{
		List<TypeElement> result = new ArrayList<TypeElement>();
		JSIndexQueryHelper helper = getQueryHelper();
		Index index = (project == null) ? null : project.getIndex();
		if (helper == null || typeName == null)
		{
			return result;
		}
		List<String> typeNames = helper.getTypeAncestorNames(index, typeName);
		typeNames.add(0, typeName);
		for (String name : typeNames)
		{
			Collection<PropertyElement> properties = helper.getTypeMembers(index, name, member);
			for (PropertyElement property : properties)
			{
				if (property instanceof FunctionElement)
				{
					result.add(new FunctionTypeElement((FunctionElement) property));
				}
				else
				{
					for (String type : property.getTypeNames())
					{
						result.add(named(JSTypeUtil.getClassType(type)));
					}
				}
			}
			if (!properties.isEmpty())
			{
				break;
			}
		}
		return result;
	}

	/**
	 * Type of the import item with local name localName: the module's export type "&lt;module
	 * id&gt;.exports", for a named import the type of its member.
	 */
	protected List<TypeElement> inferImport(JSImportDeclarationNode node, String localName)
	{
		List<TypeElement> result = new ArrayList<TypeElement>();
		String moduleId = getModuleId(node);
		if (moduleId == null)
		{
			return result;
		}
		String exportsType = moduleId + ".exports"; //$NON-NLS-1$
		for (IParseNode specifier : node)
		{
			if (specifier instanceof JSImportSpecifierNode && localName.equals(specifier.getLastChild().getText()))
			{
				boolean named = specifier.getChildCount() > 1 || isInBraces(node, specifier);
				String imported = specifier.getFirstChild().getText();
				if (!named || "*".equals(imported) || "default".equals(imported)) //$NON-NLS-1$ //$NON-NLS-2$
				{
					result.add(named(exportsType));
				}
				else
				{
					result.addAll(memberTypes(exportsType, imported));
				}
			}
		}
		return result;
	}

	/**
	 * Whether the import item is a named import in { }: the default import is the first item right
	 * after the import keyword (the tree has no braces, so position decides).
	 */
	private static boolean isInBraces(JSImportDeclarationNode node, IParseNode specifier)
	{
		return specifier != node.getFirstChild() || specifier.getStartingOffset() > node.getStartingOffset() + 7;
	}

	/**
	 * Id of the module an import refers to (project-relative path without extension); "@/" is
	 * relative to the project's source directory. null when not a project file.
	 */
	protected String getModuleId(JSImportDeclarationNode node)
	{
		JSNode from = node.getFromNode();
		if (from == null || !(from.getFirstChild() instanceof JSStringNode))
		{
			return null;
		}
		return getModuleId(((JSStringNode) from.getFirstChild()).getString());
	}

	/**
	 * The id of the module that require('path') names, the same as for import; null when the call
	 * is not such a call.
	 */
	protected String getRequireId(JSInvokeNode node)
	{
		IParseNode argument = node.getArguments().getFirstChild();
		if (!"require".equals(node.getExpression().toString()) || !(argument instanceof JSStringNode)) //$NON-NLS-1$
		{
			return null;
		}
		return getModuleId(((JSStringNode) argument).getString());
	}

	private String getModuleId(String path)
	{
		URI target;
		if (document == null || document.getURI() == null)
		{
			return null;
		}
		if (path.startsWith("@/") && project != null) //$NON-NLS-1$
		{
			target = new File(project.getSourceLocation(), path.substring(2)).toURI();
		}
		else if (path.startsWith(".") || path.startsWith("/")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			target = document.getURI().resolve(path);
		}
		else
		{
			return null;
		}
		return JSTypeUtil.getModuleId((project == null) ? null : project.getURI(), target);
	}

	private JSIndexQueryHelper getQueryHelper()
	{
		if (queryHelper == null && project != null)
		{
			queryHelper = project.getJSIndexQueryHelper(document);
		}
		return queryHelper;
	}

	/**
	 * Innermost scope of a node: the scope of the syntax tree the node belongs to, else the scope
	 * given at construction.
	 */
	private JSScope scopeAt(IParseNode node)
	{
		JSScope local = ParseUtil.getScopeAtOffset(node, node.getStartingOffset());
		return (local != null) ? local : scope;
	}

	private JSScope globals()
	{
		JSScope result = scope;
		while (result != null && result.getParentScope() != null)
		{
			result = result.getParentScope();
		}
		return result;
	}

	protected Project getProject()
	{
		return project;
	}

	protected TextDocument getDocument()
	{
		return document;
	}
}

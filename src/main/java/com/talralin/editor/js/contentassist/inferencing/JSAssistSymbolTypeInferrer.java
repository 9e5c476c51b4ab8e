package com.talralin.editor.js.contentassist.inferencing;

import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.FunctionTypeElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.talralin.editor.js.parsing.ast.JSEmptyNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets property elements from symbols in the symbol table: a function value gives a function
 * element; an object literal or a symbol with child properties gets its own type (named "&lt;module
 * id&gt;.&lt;symbol path&gt;", recorded in getTypeElements()); other values take the inferred type
 * name.
 */
public class JSAssistSymbolTypeInferrer
{
	private JSScope scope;
	private TextDocument document;
	private String typePrefix;
	private JSAssistNodeTypeInferrer nodeInferrer;
	private List<TypeElement> typeElements = new ArrayList<TypeElement>();

	public JSAssistSymbolTypeInferrer(JSScope scope, Project project, TextDocument document, boolean fullBuild)
	{
		this.scope = scope;
		this.document = document;
		this.nodeInferrer = new JSAssistNodeTypeInferrer(scope, project, document);
		this.typePrefix = (document == null || document.getURI() == null) ? "ObjectLiteral" //$NON-NLS-1$
				: JSTypeUtil.getModuleId((project == null) ? null : project.getURI(), document.getURI());
	}

	/**
	 * Property name of the object (a symbol table property collection), null when none.
	 */
	public JSPropertyCollection getSymbolProperty(JSPropertyCollection object, String name)
	{
		return (object == null) ? null : object.getProperty(name);
	}

	/**
	 * Property element of property name of object; null when there is no such property.
	 */
	public PropertyElement getSymbolPropertyElement(JSPropertyCollection object, String name)
	{
		typeElements = new ArrayList<TypeElement>();
		return createElement(getSymbolProperty(object, name), name, name);
	}

	/**
	 * Property element of symbol name in the scope.
	 */
	public PropertyElement getSymbolPropertyElement(String name)
	{
		return getSymbolPropertyElement(scope.getObject(), name);
	}

	/**
	 * Types created during the last lookup.
	 */
	public List<TypeElement> getTypeElements()
	{
		return typeElements;
	}

	private PropertyElement createElement(JSPropertyCollection symbol, String name, String path)
	{
		if (symbol == null || symbol.isVisited())
		{
			return null;
		}
		symbol.setVisited(true);
		try
		{
			PropertyElement result = null;
			TypeElement type = null;
			List<String> typeNames = new ArrayList<String>(symbol.getTypes());
			for (JSNode value : symbol.getValues())
			{
				if (value instanceof JSFunctionNode && result == null)
				{
					result = nodeInferrer.createFunction((JSFunctionNode) value, name);
					continue;
				}
				for (TypeElement valueType : nodeInferrer.infer(value))
				{
					if (valueType instanceof FunctionTypeElement && result == null)
					{
						result = new FunctionElement(((FunctionTypeElement) valueType).toFunction());
					}
					else if (valueType.hasProperties() || "ObjectLiteral".equals(valueType.getName())) //$NON-NLS-1$
					{
						type = (type == null) ? JSTypeUtil.createEmptyType(typePrefix + "." + path) : type; //$NON-NLS-1$
						for (PropertyElement property : valueType.getProperties())
						{
							type.addProperty(property);
						}
					}
					else if (!typeNames.contains(valueType.getName()))
					{
						typeNames.add(valueType.getName());
					}
				}
			}
			if (symbol.hasProperties() && !(result instanceof FunctionElement))
			{
				type = (type == null) ? JSTypeUtil.createEmptyType(typePrefix + "." + path) : type; //$NON-NLS-1$
				for (String propertyName : symbol.getPropertyNames())
				{
					type.addProperty(createElement(symbol.getProperty(propertyName), propertyName, path + "." + propertyName)); //$NON-NLS-1$
				}
			}
			if (result == null)
			{
				result = new PropertyElement();
			}
			result.setName(name);
			if (type != null)
			{
				addTypeElement(type);
				result.addType(type.getName());
			}
			for (String typeName : typeNames)
			{
				result.addType(typeName);
			}
			return result;
		}
		finally
		{
			symbol.setVisited(false);
		}
	}

	/**
	 * Records a type created during lookup.
	 */
	protected void addTypeElement(TypeElement type)
	{
		typeElements.add(type);
	}

	/**
	 * Type of an ES6 class: instance methods, fields, this.x in the constructor; the superclass
	 * from extends.
	 */
	public TypeElement getClassType(JSPropertyCollection property, JSNode classNode)
	{
		TypeElement type = nodeInferrer.localType(property.getName());
		IParseNode superClass = classNode.getChild(1);
		if (superClass != null && !(superClass instanceof JSEmptyNode))
		{
			type.addParentType(superClass.toString());
		}
		for (IParseNode member : classNode)
		{
			if (member instanceof JSNameValuePairNode)
			{
				String name = ((JSNameValuePairNode) member).getName().getText();
				type.addProperty(nodeInferrer.createProperty(name, (JSNode) ((JSNameValuePairNode) member).getValue()));
			}
		}
		return type;
	}

	protected TextDocument getDocument()
	{
		return document;
	}
}

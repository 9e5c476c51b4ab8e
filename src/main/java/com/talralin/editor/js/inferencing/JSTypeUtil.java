package com.talralin.editor.js.inferencing;

import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.ParameterElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.sdoc.model.DocumentationBlock;
import com.talralin.editor.js.sdoc.model.Tag;
import com.talralin.editor.js.sdoc.model.TagType;
import com.talralin.editor.js.sdoc.model.Type;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.Project;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Helpers for type names and type elements.
 */
public class JSTypeUtil
{
	private static final String GLOBAL_TYPE = "Window"; //$NON-NLS-1$

	/**
	 * The type owning a file's global symbols; the same as getDefaultGlobalType() used when
	 * indexing.
	 */
	public static String getGlobalType(Project project, String fileName)
	{
		return getDefaultGlobalType();
	}

	public static String getDefaultGlobalType()
	{
		return GLOBAL_TYPE;
	}

	public static TypeElement createGlobalType(String name)
	{
		return createEmptyType(name);
	}

	public static TypeElement createEmptyType(String name)
	{
		TypeElement type = new TypeElement();
		type.setName(name);
		return type;
	}

	/**
	 * Module id: the file's path relative to the project without extension, e.g.
	 * "pages/index/index".
	 */
	public static String getModuleId(URI project, URI file)
	{
		String path = (project == null) ? file.getPath() : project.relativize(file).getPath();
		int dot = path.lastIndexOf('.');
		return (dot > path.lastIndexOf('/')) ? path.substring(0, dot) : path;
	}

	/**
	 * Type name for display: X for Class&lt;X&gt;, Function for Function&lt;...&gt; and
	 * Function(...); null for null.
	 */
	public static String getClassType(String typeName)
	{
		if (typeName == null)
		{
			return null;
		}
		if (typeName.startsWith("Class<") && typeName.endsWith(">")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return typeName.substring(6, typeName.length() - 1);
		}
		if (typeName.startsWith("Function<") || typeName.startsWith("Function(")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return "Function"; //$NON-NLS-1$
		}
		return typeName;
	}

	public static boolean hasContains(List<TypeElement> types, String name)
	{
		for (TypeElement type : types)
		{
			if (name.equals(type.getName()))
			{
				return true;
			}
		}
		return false;
	}

	public static Map<String, JSNode> getNameValuePairs(JSObjectNode object)
	{
		return object.getProperties();
	}

	/**
	 * Fills a function element from the function node and doc comment: description, parameters from
	 * @param (the formal parameter names when there are none) and return types from @return. block
	 * may be null.
	 */
	public static void applyDocumentation(FunctionElement function, JSNode node, DocumentationBlock block)
	{
		if (block != null)
		{
			function.setDescription(block.getText());
			for (Tag tag : block.getTags(TagType.PARAM))
			{
				ParameterElement parameter = new ParameterElement();
				parameter.setName(tag.getName());
				parameter.setDescription(tag.getText());
				parameter.setUsage(tag.getUsage().getName());
				for (Type type : tag.getTypes())
				{
					parameter.addType(type.getName());
				}
				function.addParameter(parameter);
			}
			for (Tag tag : block.getTags(TagType.RETURN))
			{
				for (Type type : tag.getTypes())
				{
					function.addReturnType(type.getName());
				}
			}
		}
		if (node instanceof JSFunctionNode && function.getParameters().isEmpty())
		{
			for (IParseNode parameter : ((JSFunctionNode) node).getParameters())
			{
				ParameterElement element = new ParameterElement();
				element.setName(parameter.getText());
				function.addParameter(element);
			}
		}
	}

	/**
	 * Adds a Vue component's doc comment to the type: with propsMode false it is the type's
	 * description; with true, one property (type and description) per @property.
	 */
	public static void applyVueDoc(TypeElement type, DocumentationBlock block, boolean propsMode)
	{
		if (!propsMode)
		{
			type.setDescription(block.getText());
			return;
		}
		for (Tag tag : block.getTags(TagType.PROPERTY))
		{
			PropertyElement property = new PropertyElement();
			property.setName(tag.getName());
			property.setDescription(tag.getText());
			for (Type propertyType : tag.getTypes())
			{
				property.addType(propertyType.getName());
			}
			type.addProperty(property);
		}
	}

	public static void applySignature(PropertyElement property, String typeName)
	{
		property.addType(typeName);
	}
}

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
 * 类型名与类型元素的工具方法。
 */
public class JSTypeUtil
{
	private static final String GLOBAL_TYPE = "Window"; //$NON-NLS-1$

	/**
	 * 文件中全局符号所属的类型；与索引时使用的 getDefaultGlobalType() 相同。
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
	 * 模块标识：文件相对项目的路径，去掉扩展名，如 "pages/index/index"。
	 */
	public static String getModuleId(URI project, URI file)
	{
		String path = (project == null) ? file.getPath() : project.relativize(file).getPath();
		int dot = path.lastIndexOf('.');
		return (dot > path.lastIndexOf('/')) ? path.substring(0, dot) : path;
	}

	/**
	 * 显示用的类型名：Class&lt;X&gt; 为 X，Function&lt;...&gt; 与 Function(...) 为 Function；null 为 null。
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
	 * 由函数节点与文档注释填写函数元素：说明、@param 的参数（没有时取形参名）与 @return 的返回值类型。block 可为 null。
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
	 * 把 Vue 组件的文档注释加到类型上：propsMode 为 false 时为类型的说明；为 true 时每个 @property 一个属性（类型与说明）。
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

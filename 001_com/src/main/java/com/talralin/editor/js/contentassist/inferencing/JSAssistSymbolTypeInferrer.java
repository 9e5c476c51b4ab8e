package com.talralin.editor.js.contentassist.inferencing;

import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容辅助用的符号类型推断：由符号表中的符号得到属性元素与类型。推断本身由后续实现提供。
 */
public class JSAssistSymbolTypeInferrer
{
	private JSScope scope;
	private List<TypeElement> typeElements = new ArrayList<TypeElement>();

	public JSAssistSymbolTypeInferrer(JSScope scope, Project project, TextDocument document, boolean fullBuild)
	{
		this.scope = scope;
	}

	/**
	 * 对象的属性 name（符号表中的属性集合），没有时为 null。
	 */
	public JSPropertyCollection getSymbolProperty(JSPropertyCollection object, String name)
	{
		return (object == null) ? null : object.getProperty(name);
	}

	public PropertyElement getSymbolPropertyElement(JSPropertyCollection object, String name)
	{
		return null;
	}

	/**
	 * 作用域中的符号 name 的属性元素。
	 */
	public PropertyElement getSymbolPropertyElement(String name)
	{
		return getSymbolPropertyElement(scope.getObject(), name);
	}

	/**
	 * 上一次查找中建立的类型。
	 */
	public List<TypeElement> getTypeElements()
	{
		return typeElements;
	}

	public TypeElement getClassType(JSPropertyCollection property, JSNode classNode)
	{
		return null;
	}
}

package com.talralin.editor.js.contentassist.index.inferencing;

import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 建立索引时的符号类型推断：作用域中的符号 → 属性元素，并收集推断中建立的类型。推断本身由后续实现提供。
 */
public class JSIndexSymbolTypeInferrer
{
	private static final List<TypeElement> TYPES = new ArrayList<TypeElement>();

	public JSIndexSymbolTypeInferrer(JSScope scope, Project project, TextDocument document)
	{
	}

	public void setFullBuild(boolean fullBuild)
	{
	}

	public List<PropertyElement> getScopeProperties()
	{
		return new ArrayList<PropertyElement>();
	}

	public JSPropertyCollection getSymbolProperty(JSPropertyCollection object, String name)
	{
		return (object == null) ? null : object.getProperty(name);
	}

	public PropertyElement getSymbolPropertyElement(JSPropertyCollection object, String name)
	{
		return null;
	}

	/**
	 * 推断中建立的类型。
	 */
	public static Collection<TypeElement> getTypes()
	{
		return TYPES;
	}

	public static void clearTypes()
	{
		TYPES.clear();
	}
}

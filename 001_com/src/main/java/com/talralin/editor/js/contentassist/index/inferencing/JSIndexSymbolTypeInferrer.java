package com.talralin.editor.js.contentassist.index.inferencing;

import com.talralin.editor.js.contentassist.inferencing.JSAssistSymbolTypeInferrer;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.build.util.BuildHelper;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 建立索引时的符号类型推断：作用域中的符号 → 属性元素；推断中建立的类型（对象字面量等）收集在 getTypes() 中，
 * 随文件的其它类型写入索引。
 */
public class JSIndexSymbolTypeInferrer extends JSAssistSymbolTypeInferrer
{
	private static final List<TypeElement> TYPES = new ArrayList<TypeElement>();

	private JSScope scope;
	private boolean fullBuild;

	public JSIndexSymbolTypeInferrer(JSScope scope, Project project, TextDocument document)
	{
		super(scope, project, document, false);
		this.scope = scope;
	}

	/**
	 * 全量构建时在符号之间让出 CPU。
	 */
	public void setFullBuild(boolean fullBuild)
	{
		this.fullBuild = fullBuild;
	}

	/**
	 * 作用域中每个本地符号的属性元素。
	 */
	public List<PropertyElement> getScopeProperties()
	{
		List<PropertyElement> result = new ArrayList<PropertyElement>();
		int loop = 0;
		for (String name : new ArrayList<String>(scope.getLocalSymbolNames()))
		{
			if (fullBuild)
			{
				BuildHelper.sleepLoop("JSIndexSymbolTypeInferrer", loop++); //$NON-NLS-1$
			}
			PropertyElement property = getSymbolPropertyElement(scope.getObject(), name);
			if (property != null)
			{
				result.add(property);
			}
		}
		return result;
	}

	@Override
	protected void addTypeElement(TypeElement type)
	{
		super.addTypeElement(type);
		synchronized (TYPES)
		{
			TYPES.add(type);
		}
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

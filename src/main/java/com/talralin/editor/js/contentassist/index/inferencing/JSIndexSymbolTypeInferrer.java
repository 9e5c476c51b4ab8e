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
 * Symbol type inference while indexing: symbols in the scope → property elements; types created
 * during inference (object literals etc.) are collected per indexing thread in getTypes() and
 * written to the index with the file's other types.
 */
public class JSIndexSymbolTypeInferrer extends JSAssistSymbolTypeInferrer
{
	private static final ThreadLocal<List<TypeElement>> TYPES = ThreadLocal.withInitial(ArrayList::new);

	private JSScope scope;
	private boolean fullBuild;

	public JSIndexSymbolTypeInferrer(JSScope scope, Project project, TextDocument document)
	{
		super(scope, project, document, false);
		this.scope = scope;
	}

	/**
	 * During a full build, yields the CPU between symbols.
	 */
	public void setFullBuild(boolean fullBuild)
	{
		this.fullBuild = fullBuild;
	}

	/**
	 * Property elements of each local symbol in the scope.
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
		TYPES.get().add(type);
	}

	/**
	 * Types created during inference on this thread.
	 */
	public static Collection<TypeElement> getTypes()
	{
		return new ArrayList<TypeElement>(TYPES.get());
	}

	public static void clearTypes()
	{
		TYPES.get().clear();
	}
}

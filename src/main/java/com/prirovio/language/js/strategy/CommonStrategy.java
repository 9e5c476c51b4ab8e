/*
 * Base class for the completion strategies. compute creates a HashSet and delegates to the
 * subclass's doCompute. init and setIndexHelper store the document, project, options and index
 * helper, then pass them on to getDependStrategies, which is empty unless overridden. Both must
 * run before compute, since the helpers here read that state. createCompletion converts a
 * PropertyElement into a Completion, choosing its type, snippet ids and re-trigger flag.
 * addTypePropertiesByIndex and findTypePropertiesByIndex query the index for a type and its
 * ancestors and drop constructors and internal members.
 */
package com.prirovio.language.js.strategy;

import com.talralin.core.IFilter;
import com.talralin.core.util.ChainedFilter;
import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.ParameterElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.rule.JSContentAssistRules;
import com.talralin.editor.js.sdoc.model.Usage;
import com.talralin.index.core.Index;
import com.prirovio.language.Completion;
import com.prirovio.language.JSCompletionInfo;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.LocationInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public abstract class CommonStrategy implements IStrategy {

	/**
	 * Keeps only elements that are not marked internal.
	 */
	protected static final IFilter<PropertyElement> isVisibleFilter = new IFilter<PropertyElement>() {

		@Override
		public boolean include(PropertyElement item) {
			return !item.isInternal();
		}
	};

	/**
	 * Non-function elements always pass. Functions pass only when they are not constructors.
	 */
	protected static final IFilter<PropertyElement> isNotConstructorFilter = new IFilter<PropertyElement>() {

		@Override
		public boolean include(PropertyElement item) {
			if (!(item instanceof FunctionElement)) {
				return true;
			}
			FunctionElement f = ((FunctionElement) item);
			return !f.isConstructor();
		}
	};

	
	/**
	 * Assigned by setIndexHelper. The index-based helpers here call it directly, so it must be set
	 * before any strategy computes.
	 */
	protected JSIndexQueryHelper indexHelper;

	@Override
	public void setIndexHelper(JSIndexQueryHelper indexHelper) {
		this.indexHelper = indexHelper;
		for (IStrategy s : getDependStrategies()) {
			s.setIndexHelper(indexHelper);
		}
	}

	private TextDocument fDocument;
	private Project fProject;
	private Options fOption;

	@Override
	public IStrategy[] getDependStrategies() {
		return new IStrategy[0];
	}

	@Override
	public void init(Options option, TextDocument document, Project project) {
		fDocument = document;
		fProject = project;
		fOption = option;
		for (IStrategy s : getDependStrategies()) {
			s.init(option, document, project);
		}
	}


	@Override
	public Collection<ICompletionProposal> compute(LocationInfo location, int offset) {
		// Because the result is a HashSet, insertion order is not kept and proposals that compare
		// equal collapse into one.
		Collection<ICompletionProposal> result = new HashSet<ICompletionProposal>();
		doCompute(result, location, offset);
		return result;		
	}

	/**
	 * Calls getFuncDetail and discards its result.
	 */
	public void funcDetail(LocationInfo location, int offset) {
		getFuncDetail(location, offset);
	}

	@Override
	abstract public List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset);

	protected abstract void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset);

	/**
	 * True only for a function element whose owning type and name are both non-empty and whose
	 * name is listed in reOpenContentAssistRules under that owning type.
	 */
	private boolean isApplyNeedReContentAssist(PropertyElement property) {
		if (property instanceof FunctionElement) {
			FunctionElement f = (FunctionElement) property;
			if (StringUtil.isNotEmpty(f.getOwningType()) && StringUtil.isNotEmpty(f.getName())
					&& JSContentAssistRules.reOpenContentAssistRules.containsKey(f.getOwningType())
					&& JSContentAssistRules.reOpenContentAssistRules.get(f.getOwningType()).contains(f.getName())) {
				return true;
			}

		}

		return false;
	}

	protected Completion createCompletion(PropertyElement p) {
		return createCompletion(p, -1);
	}

	/**
	 * 生成一个Completion 的方法的 结果越重要priority值越大
	 */
	protected Completion createCompletion(PropertyElement p, int priority) {
		Completion.Type type = Completion.Type.ATTRIBUTE;
		boolean needReOpenContentAssist = isApplyNeedReContentAssist(p);
		Completion completion = createCompletion(p.getDisplayName(), p.getDescription(), p.getSource(), type, -1);
		completion.info = new JSCompletionInfo(p);
		completion.triggerAssist = needReOpenContentAssist;
		// The base completion is built with -1, so only a priority above 0 replaces it. Both -1
		// and 0 leave the default.
		if (priority > 0) {
			completion.priority = priority;
		}

		if (p instanceof FunctionElement) {
			completion.type = Completion.Type.FUNCTION;
			FunctionElement fn = (FunctionElement) p;
			List<ParameterElement> params = fn.getParameters();

			// A function with exactly one parameter of exactly one type gets a snippet only in
			// projects with the nature checked here. A type ending in "Options" with required
			// usage gets the JSON object snippet and re-triggers assist. A type starting with
			// "Function" gets the callback snippet without re-trigger.
			if (params.size() == 1) {
				ParameterElement param = params.get(0);
				List<String> types = param.getTypes();
				if (types.size() == 1) {
					if (getProject().hasNature("UniApp_Vue")) {
						String typeName = types.get(0);
						if (typeName.endsWith("Options") && Usage.fromName(param.getUsage()) == Usage.REQUIRED) {
							completion.applySnippetId = "_json_object.js";
							completion.triggerAssist = true;
						} else if (typeName.startsWith("Function")) {
							completion.applySnippetId = "_func_callback.js";
							completion.triggerAssist = false;
						}
					}
				}

			}


		} else {
			// A non-function proposal in a location type containing "object.property.js" gets the
			// property-callback snippet and re-triggers assist.
			if (StringUtil.isNotEmpty(getDocument().getLocationType()) && getDocument().getLocationType().contains("object.property.js")) {
				completion.applySnippetId = "_object_property_callback.js";
				completion.triggerAssist = true;
			}

			List<String> typeNames = p.getTypeNames();
			if (!typeNames.isEmpty()) {
				for (String typeName : typeNames) {

					// The match is on "Function" exactly, or on a type starting with "Function<"
					// or "Function(", such as "Function(String)". The first match marks the
					// completion as a function and stops the loop. When this is the only type in
					// that location, the four comma-separated snippet ids replace the one set
					// above and re-trigger is turned off.
					if (typeName.equals("Function") || typeName.startsWith("Function<") || typeName.startsWith("Function(")) {
						completion.type = Completion.Type.FUNCTION;

						if (StringUtil.isNotEmpty(getDocument().getLocationType()) && typeNames.size() == 1 && getDocument().getLocationType().contains("object.property.js")) {
							completion.applySnippetId = "_object_func_callback.js,_object_func_callback_arrow.js,_object_func_callback_method.js,_object_property_callback.js";
							completion.triggerAssist = false;
						}
						break;
					}
				}
			}
		}

		return completion;
	}
	
	
	/* only for getting function parameters */
	protected List<HashMap<String, Object>> findTypePropertiesByIndex(String typeName, int offset, LocationInfo location, Set<String> filterProperties) {
		// Collects the members of the type and its ancestors and applies the same filters as
		// addTypePropertiesByIndex. Every function member whose name equals the active node's text
		// is recorded under methodName, parametersInfo, returnTypes and initOffset (the active
		// node's end offset). Every kept property name also goes into filterProperties when that
		// set is given.
		Index index = getIndex();
		// hard code to get parent Type
		List<String> allTypes = getParentTypes(typeName, index);

		Collection<PropertyElement> properties = indexHelper.getTypeMembers(index, allTypes);
		List<PropertyElement> props = CollectionsUtil.filter(properties, new ChainedFilter(isNotConstructorFilter, isVisibleFilter));
		props = ParseUtil.filterParentProperty(allTypes, props);
		
		String methodName  = location.activeNode.getText();
		
		Integer endOffset  = location.activeNode.getEndingOffset();
		
		List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();;
		HashMap<String, Object> funcInfo = new HashMap();
		List<String> parametersInfo = new ArrayList();
		
		for (PropertyElement property : props) {
			if((property instanceof FunctionElement) && property.getName().equals(methodName)){
				
				List<ParameterElement> parameters = ((FunctionElement) property).getParameters();
			
				for (ParameterElement element : parameters) {
					String parameterName = element.getName();
					String parameterTypes = element.getTypes().toString();
					String parameterDesc = element.getDescription();
					
					// Each parameter is joined with "~~~". For example, x with types [Number] and
					// description "count" gives "x~~~[Number]~~~count".
					parametersInfo.add(parameterName + "~~~" + parameterTypes + "~~~"+parameterDesc );
				}
				
				List<String> returnTypes = ((FunctionElement) property).getReturnTypeNames();
				String returnString = returnTypes.toString();
				funcInfo.put("methodName", methodName);
				funcInfo.put("parametersInfo", parametersInfo);
				funcInfo.put("returnTypes", returnString);
				funcInfo.put("initOffset", endOffset);
				result.add(funcInfo);
			}
			
			if (filterProperties != null) {
				filterProperties.add(property.getName());
			}
		}
		
		return result;
	}

	/**
	 * Each member of the type and its ancestors becomes a proposal with the given relevance as
	 * priority. Since createCompletion applies only a positive priority, a relevance of 0 or less
	 * keeps the default.
	 */
	protected void addTypePropertiesByIndex(Collection<ICompletionProposal> proposals, String typeName, final int offset, final int relevance, Set<String> filterProperties) {

		Index index = getIndex();
		// hard code to get parent Type
		List<String> allTypes = getParentTypes(typeName, index);

		Collection<PropertyElement> properties = indexHelper.getTypeMembers(index, allTypes);
		List<PropertyElement> props = CollectionsUtil.filter(properties, new ChainedFilter(isNotConstructorFilter, isVisibleFilter));
		props = ParseUtil.filterParentProperty(allTypes, props);
		for (PropertyElement property : props) {
			Completion completion = createCompletion(property, relevance);
			proposals.add(completion);
			if (filterProperties != null) {
				filterProperties.add(property.getName());
			}
		}
	}

	/**
	 * The type itself is inserted at index 0 of the ancestor list. For a type with a single
	 * ancestor A, the result is [type, A].
	 */
	protected List<String> getParentTypes(String typeName, Index index) {
		List<String> allTypes = indexHelper.getTypeAncestorNames(index, typeName);
		allTypes.add(0, typeName);
		return allTypes;
	}

	protected Completion createCompletion(String name, String description, String filepath, Completion.Type type, int priority) {
		Completion c = Completion.create(type, name, description, filepath, -1, priority);
		return c;
	}

	protected TextDocument getDocument() {
		return fDocument;
	}

	protected Project getProject() {
		return fProject;
	}


	protected Options getOption() {
		return fOption;
	}

	protected URI getURI(){
		// Valid only after init, since it reads the stored document.
		return getDocument().getURI();
	}

	protected Index getIndex(){
		// Valid only after init. The index is reached through the project.
		return getProject().getIndex();
	}


}

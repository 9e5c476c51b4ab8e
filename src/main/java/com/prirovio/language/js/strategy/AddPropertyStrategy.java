/*
 * Completes members after a property access. It infers the possible types of the accessed object,
 * then for each type adds either that type's explicit properties or properties looked up in the
 * index, querying each type name at most once. When fIncludeIndexType is true, it also adds:
 * window members through a core-library strategy, this-members through a this-property strategy,
 * HTMLElement for Node types in web projects, a trailing Object type, and finally cached index
 * proposals at priority -1. getFuncDetail runs the same type inference but returns the first
 * non-empty detail list it finds.
 */
package com.prirovio.language.js.strategy;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.core.util.TimeLogUtils;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.index.core.Index;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.Completion;
import com.prirovio.language.js.LocationInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 完成对象的属性
 */
public class AddPropertyStrategy extends CommonStrategy {
	
	/**
	 * Supplies the members offered when the inferred types include "this".
	 */
	private IStrategy fThisPropertyStrategy;
	/**
	 * Created with ALL, so for a window receiver it returns classes, constructors, functions and
	 * properties together.
	 */
	private IStrategy fCoreLibraryStrategy;
	private boolean fIncludeIndexType = true; //是否包含this,Object和Window等内存类型.
	
	/**
	 * The default keeps fIncludeIndexType true, which enables the window, this, Object and
	 * cached-proposal additions.
	 */
	public AddPropertyStrategy() {
		fThisPropertyStrategy = new AddThisPropertyStrategy();
		fCoreLibraryStrategy = new AddCoreLibraryStrategy(AddCoreLibraryStrategy.ALL);
	}
	
	public AddPropertyStrategy(boolean includeIndexType) {
		this();
		fIncludeIndexType = includeIndexType;
	}

	/**
	 * Exposes both helper strategies, which compute results on behalf of this one.
	 */
	@Override
	public IStrategy[] getDependStrategies() {
		return new IStrategy[] { getThisPropertyStrategy(), getCoreLibraryStrategy() };
	}

	private IStrategy getThisPropertyStrategy() {
		return this.fThisPropertyStrategy;
	}

	protected IStrategy getCoreLibraryStrategy() {
		return this.fCoreLibraryStrategy;
	}

	/**
	 * Adds cached index proposals. In a big project they are limited to locations related to the
	 * current file: the file itself, HTML files that reference it, and scripts referenced by any
	 * of those. Otherwise the whole cache is used. Nothing is added when the project isNull.
	 */
	private void addAllRelationProposals(Collection<ICompletionProposal> proposals) {
		Collection<ICompletionProposal> allProposals = null;

		if (getProject().isNull())
			return;

		TimeLogUtils timeLog = TimeLogUtils.getTimeLog();
		boolean bigProject = indexHelper.isBigProject(getIndex());
		try {
			if (bigProject) {
				URI uri = getURI();
				Set<String> locations = new HashSet<String>();
				// Stored relative to the project URI, then resolved back to absolute form below.
				String currentLocation = getProject().getURI().relativize(uri).toString();
				locations.add(currentLocation);
				HTMLIndexQueryHelper referQuery = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
				if (referQuery != null) {
					Map<String, Set<String>> jsReferences = referQuery.getJSReferences(getIndex());
					if (jsReferences != null) {
						// The map is keyed by script URI and holds the HTML files referencing each
						// script, so this lookup returns the pages that load the current file.
						Set<String> htmlFiles = jsReferences.get(uri.toString());

						if (CollectionsUtil.isNotEmpty(htmlFiles)) {
							locations.addAll(htmlFiles);
						}

						// 补充关系不明的情况
						outer: for (Map.Entry<String, Set<String>> entry : jsReferences.entrySet()) {
							for (String htmlFile : locations) {
								if (entry.getValue().contains(htmlFile)) {
									locations.add(entry.getKey());
									continue outer;
								}
							}
						}
					}
				}

				// 绝对路径转换
				Set<String> absLocations = new HashSet<String>();
				for (String location : locations) {
					absLocations.add(getProject().getURI().resolve(location).toString());
				}
				allProposals = indexHelper.getAllCacheProposals(getIndex(), absLocations);
			} else {
				allProposals = indexHelper.getAllCacheProposals(getIndex(), false);
			}
		} catch (Exception ee) {
			// On any exception, falls back to the unrestricted cache query used for small
			// projects.
			allProposals = indexHelper.getAllCacheProposals(getIndex(), false);
		}

		for (ICompletionProposal proposal : allProposals) {
			// Cache entries that are not Completion objects are skipped. Each kept entry is given
			// priority -1 before it is added.
			if (!(proposal instanceof Completion))
				continue;

			Completion c = (Completion) proposal;
			c.priority = -1;
			proposals.add(c);
		}
		timeLog.logTaskCostTime("加入所有的提示(" + allProposals.size() + ")", true);
	}

	/**
	 * Adds every core-library proposal only when the left-hand side is an identifier spelled
	 * "window", in any letter case. Null, empty and non-identifier left sides add nothing.
	 */
	private void addWindowProperties(Collection<ICompletionProposal> proposals, IParseNode leftHandSide, LocationInfo location, int offset) {
		if (leftHandSide == null) {
			return;
		}

		if (leftHandSide instanceof JSIdentifierNode) {
			String objectName = leftHandSide.getText();
			if (StringUtil.isEmpty(objectName)) {
				return;
			}

			if ("window".equals(objectName.toLowerCase())) {
				proposals.addAll(getCoreLibraryStrategy().compute(location, offset));
			}
		}
	}
	
	private void addWindowFunctions(List<HashMap<String, Object>> funcInfos, LocationInfo location, int offset) {
		funcInfos = getCoreLibraryStrategy().getFuncDetail(location, offset);
		int j = 2;
	}

	/**
	 * Infers the accessed object's types as doCompute does, then queries the index type by type.
	 * It returns the first non-empty detail list, or the last (empty) one when no type yields
	 * results.
	 */
	@Override
	public List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset) {
		TimeLogUtils timeLog = TimeLogUtils.getTimeLog();
		
		JSGetPropertyNode node = ParseUtil.getGetPropertyNode(location.activeNode, location.statement);
		List<TypeElement> typeElements = ParseUtil.getParentObjectTypes(getProject(), getDocument(), location.activeNode, node, offset, true,
				location.context);
		timeLog.logTaskCostTime("探测对象类型(" + typeElements.size() + ")[" + StringUtil.join(",", new Object[] { typeElements }) + "]", true);

		if (JSTypeUtil.hasContains(typeElements, "Uni")) {
			getDocument().addLocationType("uni.method.js");
		}

		List<HashMap<String, Object>> funcDetail = new ArrayList<HashMap<String, Object>>();
		if (fIncludeIndexType) {
			if (typeElements.size() <= 2) {
				addWindowFunctions(funcDetail, location, offset);
			}

			// NODE
			try {
				if (getProject() != null) {
					// In projects with the checked nature, a Node receiver is also treated as
					// HTMLElement.
					if (getProject().hasNature("com.talralin.projects.webnature") && JSTypeUtil.hasContains(typeElements, "Node")) {
						typeElements.add(JSTypeUtil.createEmptyType("HTMLElement"));
					}
				}
			} catch (Exception ee) {
			}

			JSTypeUtil.hasContains(typeElements, "this");

			// Object is appended last, so it is queried only if every more specific type gave no
			// detail.
			typeElements.add(JSTypeUtil.createEmptyType("Object"));
		}
		int relevance = Integer.MAX_VALUE;
		Set<String> filterProperties = new HashSet<String>();  //如果已经存在了，不再加.
		Set<String> queryedType = new HashSet<String>(); //已经查询过的类型
		for (TypeElement type : typeElements) {
			if (StringUtil.isNotEmpty(type.getName())) {
				if (queryedType.contains(type.getName())) { // 已经请求过的类型不再重复查询
					continue;
				} else {
					filterProperties.add(type.getName());
					// funcDetail is replaced on each lookup. Types with empty names and repeated
					// names are skipped without a query.
					funcDetail = findTypePropertiesByIndex(type.getName(), offset, location, filterProperties);
					if (!funcDetail.isEmpty()) {
			            return funcDetail;
			        }
					
					queryedType.add(type.getName());
				}
			}
			relevance -= 10;
		}
		return funcDetail;
	}

	@Override
	protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
		TimeLogUtils timeLog = TimeLogUtils.getTimeLog();

		JSGetPropertyNode node = ParseUtil.getGetPropertyNode(location.activeNode, location.statement);
		List<TypeElement> typeElements = ParseUtil.getParentObjectTypes(getProject(), getDocument(), location.activeNode, node, offset, true,
				location.context);
		timeLog.logTaskCostTime("探测对象类型(" + typeElements.size() + ")[" + StringUtil.join(",", new Object[] { typeElements }) + "]", true);

		if (JSTypeUtil.hasContains(typeElements, "Uni")) {
			getDocument().addLocationType("uni.method.js");
		}

		if (fIncludeIndexType) {
			// Window members are added only when at most two types were inferred and one of them
			// is Window.
			if (typeElements.size() <= 2 && JSTypeUtil.hasContains(typeElements, "Window")) {
				addWindowProperties(result, node.getLeftHandSide(), location, offset);
				timeLog.logTaskCostTime("添加Window的方法和属性", true);
			}

			// NODE
			try {
				if (getProject() != null) {
					// Widens a Node receiver with HTMLElement members when the project has the
					// "Web" nature. Failures in the nature check are ignored.
					if (getProject().hasNature("Web") && JSTypeUtil.hasContains(typeElements, "Node")) {
						typeElements.add(JSTypeUtil.createEmptyType("HTMLElement"));
					}
				}
			} catch (Exception ee) {
			}

			if (JSTypeUtil.hasContains(typeElements, "this")) {
				result.addAll(getThisPropertyStrategy().compute(location, offset));
				timeLog.logTaskCostTime("添加This的方法和属性", true);
			}

			// Appended after the inferred types so that Object members are looked up last.
			typeElements.add(JSTypeUtil.createEmptyType("Object"));
		}
		int relevance = 0;
		Set<String> filterProperties = new HashSet<String>();  //如果已经存在了，不再加.
		Set<String> queryedType = new HashSet<String>(); //已经查询过的类型
		for (TypeElement type : typeElements) {
			//显式指定成员变量
			if (type.hasProperties()) {
				for (PropertyElement property : type.getProperties()) {
					result.add(createCompletion(property, relevance));
					filterProperties.add(property.getName());
				}
			} else {
				if (StringUtil.isNotEmpty(type.getName())) {
					if (queryedType.contains(type.getName())) { // 已经请求过的类型不再重复查询
						continue;
					} else {
						// The type name itself joins filterProperties before the lookup. The set
						// is shared across all iterations, so names gathered for earlier types
						// reach later lookups.
						filterProperties.add(type.getName());
						addTypePropertiesByIndex(result, type.getName(), offset, relevance, filterProperties);
						queryedType.add(type.getName());
					}
				}
			}
		}
		timeLog.logTaskCostTime("添加索引结果集[" + result.size() + "]", true);

		// Cached proposals come after all type-specific ones.
		if (fIncludeIndexType) {
			addAllRelationProposals(result);
		}
	}

    @Override
    protected List<String> getParentTypes(String typeName, Index index) {
        // When fIncludeIndexType is false, Object is removed from the parent-type list returned by
        // the superclass.
        List<String> allTypes = super.getParentTypes(typeName, index);
		if (!fIncludeIndexType) { // 不包含Object
			allTypes.remove("Object");
		}
		return allTypes;
	}

}

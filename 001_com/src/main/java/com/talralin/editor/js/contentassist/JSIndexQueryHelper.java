package com.talralin.editor.js.contentassist;

import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.index.core.Index;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * JS 索引查询：核心元数据、项目库与项目文件中的类型、成员和全局符号。索引的读取由后续实现提供：
 * 目前所有查询结果为空（返回的集合可修改）。
 */
public class JSIndexQueryHelper
{
	public static JSIndexQueryHelper createIndexHelper(Project project, TextDocument document)
	{
		return new JSIndexQueryHelper();
	}

	public Collection<PropertyElement> getTypeMembers(Index index, String type)
	{
		return new ArrayList<PropertyElement>();
	}

	public Collection<PropertyElement> getTypeMembers(Index index, String type, String member)
	{
		return new ArrayList<PropertyElement>();
	}

	public Collection<PropertyElement> getTypeMembers(Index index, List<String> types)
	{
		return new ArrayList<PropertyElement>();
	}

	public Collection<PropertyElement> getTypeMembers(Index index, List<String> types, URI location)
	{
		return new ArrayList<PropertyElement>();
	}

	public Collection<PropertyElement> getTypeProperties(Index index, String type)
	{
		return new ArrayList<PropertyElement>();
	}

	public Collection<PropertyElement> getGlobals(Index index, Project project, String uri)
	{
		return new ArrayList<PropertyElement>();
	}

	public Collection<PropertyElement> getGlobals(Index index, Project project, String fileName, String type, String member)
	{
		return new ArrayList<PropertyElement>();
	}

	public Collection<PropertyElement> getCoreGlobals(Project project, String uri)
	{
		return new ArrayList<PropertyElement>();
	}

	/**
	 * 核心元数据中的类型。
	 */
	public List<TypeElement> getTypes()
	{
		return new ArrayList<TypeElement>();
	}

	/**
	 * 项目中的类型。
	 */
	public List<TypeElement> getTypes(Index index)
	{
		return new ArrayList<TypeElement>();
	}

	public Collection<TypeElement> getTypes(Index index, String name, boolean includeCore)
	{
		return new ArrayList<TypeElement>();
	}

	public List<String> getTypeAncestorNames(Index index, String type)
	{
		return new ArrayList<String>();
	}

	public List<FunctionElement> getFunctions(Index index, String type, String name, boolean includeCore)
	{
		return new ArrayList<FunctionElement>();
	}

	public List<FunctionElement> getFunctions(Index index, List<String> types)
	{
		return new ArrayList<FunctionElement>();
	}

	public boolean isBigProject(Index index)
	{
		return false;
	}

	public Collection<ICompletionProposal> getAllCacheProposals(Index index)
	{
		return new ArrayList<ICompletionProposal>();
	}

	public Collection<ICompletionProposal> getAllCacheProposals(Index index, Set<String> locations)
	{
		return new ArrayList<ICompletionProposal>();
	}

	public Collection<ICompletionProposal> getAllCacheProposals(Index index, boolean full)
	{
		return new ArrayList<ICompletionProposal>();
	}

	/**
	 * 文件中 new Vue({el: ...}) 的挂载元素（索引键 js.vue.el）。
	 */
	public Collection<String> getVueInstances(Index index, URI location)
	{
		return new ArrayList<String>();
	}

	/**
	 * 项目中以 Vue.component 注册的组件名（索引键 js.vue.component）。
	 */
	public Collection<String> getVueComponents(Index index, URI location)
	{
		return new ArrayList<String>();
	}
}

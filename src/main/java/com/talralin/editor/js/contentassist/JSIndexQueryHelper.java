package com.talralin.editor.js.contentassist;

import com.talralin.editor.js.JSMetadataLoader;
import com.talralin.editor.js.contentassist.index.JSIndexCacher;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.talralin.index.core.Index;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * JS index queries: merges the types, members and global symbols of the core metadata (plus the
 * quick app metadata in quick app projects), the project's libraries and the project's files. The
 * collections returned are all modifiable.
 */
public class JSIndexQueryHelper
{
	/**
	 * A project whose cached file count exceeds this is a big project.
	 */
	private static final int BIG_PROJECT_FILES = 300;

	private Project fProject;

	public static JSIndexQueryHelper createIndexHelper(Project project, TextDocument document)
	{
		JSIndexQueryHelper helper = new JSIndexQueryHelper();
		helper.fProject = project;
		return helper;
	}

	public Collection<PropertyElement> getTypeMembers(Index index, String type)
	{
		return getTypeMembers(index, Collections.singletonList(type));
	}

	public Collection<PropertyElement> getTypeMembers(Index index, String type, String member)
	{
		List<PropertyElement> result = new ArrayList<PropertyElement>();
		for (PropertyElement property : getTypeMembers(index, type))
		{
			if (member.equals(property.getName()))
			{
				result.add(property);
			}
		}
		return result;
	}

	public Collection<PropertyElement> getTypeMembers(Index index, List<String> types)
	{
		return getTypeMembers(index, types, null);
	}

	/**
	 * Members of the types; when location is not null, project types are taken from that file only.
	 */
	public Collection<PropertyElement> getTypeMembers(Index index, List<String> types, URI location)
	{
		Set<PropertyElement> result = new LinkedHashSet<PropertyElement>();
		for (TypeElement type : collect(index, new HashSet<String>(types), true, location))
		{
			result.addAll(type.getProperties());
		}
		return new ArrayList<PropertyElement>(result);
	}

	/**
	 * Members of the type and its ancestor types.
	 */
	public Collection<PropertyElement> getTypeProperties(Index index, String type)
	{
		List<String> types = getTypeAncestorNames(index, type);
		types.add(0, type);
		return getTypeMembers(index, types);
	}

	/**
	 * Global symbols (members of the global type) in project files and libraries.
	 */
	public Collection<PropertyElement> getGlobals(Index index, Project project, String uri)
	{
		List<PropertyElement> result = new ArrayList<PropertyElement>();
		for (TypeElement type : collect(index, Collections.singleton(JSTypeUtil.getDefaultGlobalType()), false, null))
		{
			result.addAll(type.getProperties());
		}
		return result;
	}

	/**
	 * A member of the type (core and project).
	 */
	public Collection<PropertyElement> getGlobals(Index index, Project project, String fileName, String type, String member)
	{
		return getTypeMembers(index, type, member);
	}

	public Collection<PropertyElement> getCoreGlobals(Project project, String uri)
	{
		List<PropertyElement> result = new ArrayList<PropertyElement>();
		for (TypeElement type : getTypes())
		{
			if (JSTypeUtil.getDefaultGlobalType().equals(type.getName()))
			{
				result.addAll(type.getProperties());
			}
		}
		return result;
	}

	/**
	 * Types in the core metadata.
	 */
	public List<TypeElement> getTypes()
	{
		List<TypeElement> result = new ArrayList<TypeElement>();
		Map<String, Map<String, TypeElement>> metadata = JSIndexCacher.getInstance().getCacher().get(JSMetadataLoader.METADATA_KEY);
		if (metadata != null)
		{
			for (Map.Entry<String, Map<String, TypeElement>> set : metadata.entrySet())
			{
				if (JSMetadataLoader.CORE.equals(set.getKey())
						|| (JSMetadataLoader.QUICKAPP.equals(set.getKey()) && fProject != null && fProject.isQuickApp()))
				{
					result.addAll(set.getValue().values());
				}
			}
		}
		return result;
	}

	/**
	 * Types in the project (project files and included libraries).
	 */
	public List<TypeElement> getTypes(Index index)
	{
		List<TypeElement> result = new ArrayList<TypeElement>();
		if (index != null)
		{
			for (Map<String, TypeElement> types : JSIndexCacher.getInstance().getProjectCache(index).values())
			{
				result.addAll(types.values());
			}
		}
		return result;
	}

	public Collection<TypeElement> getTypes(Index index, String name, boolean includeCore)
	{
		return collect(index, Collections.singleton(name), includeCore, null);
	}

	/**
	 * Ancestor type names, nearest first, excluding the type itself.
	 */
	public List<String> getTypeAncestorNames(Index index, String type)
	{
		List<String> result = new ArrayList<String>();
		List<String> pending = new ArrayList<String>(Arrays.asList(type));
		while (!pending.isEmpty())
		{
			for (TypeElement element : getTypes(index, pending.remove(0), true))
			{
				for (String parent : element.getParentTypes())
				{
					if (!parent.equals(type) && !result.contains(parent))
					{
						result.add(parent);
						pending.add(parent);
					}
				}
			}
		}
		return result;
	}

	public List<FunctionElement> getFunctions(Index index, String type, String name, boolean includeCore)
	{
		List<FunctionElement> result = new ArrayList<FunctionElement>();
		for (TypeElement element : collect(index, Collections.singleton(type), includeCore, null))
		{
			PropertyElement property = element.getProperty(name);
			if (property instanceof FunctionElement)
			{
				result.add((FunctionElement) property);
			}
		}
		return result;
	}

	public List<FunctionElement> getFunctions(Index index, List<String> types)
	{
		List<FunctionElement> result = new ArrayList<FunctionElement>();
		for (PropertyElement property : getTypeMembers(index, types))
		{
			if (property instanceof FunctionElement)
			{
				result.add((FunctionElement) property);
			}
		}
		return result;
	}

	public boolean isBigProject(Index index)
	{
		return index != null && JSIndexCacher.getInstance().getProjectCache(index).size() > BIG_PROJECT_FILES;
	}

	public Collection<ICompletionProposal> getAllCacheProposals(Index index)
	{
		return getAllCacheProposals(index, true);
	}

	/**
	 * Full proposals of the given files (absolute URIs).
	 */
	public Collection<ICompletionProposal> getAllCacheProposals(Index index, Set<String> locations)
	{
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		if (index != null)
		{
			for (Map.Entry<String, List<ICompletionProposal>> file : JSIndexCacher.getInstance().getProposals(index).entrySet())
			{
				if (locations.contains(file.getKey()))
				{
					result.addAll(file.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * Full proposals of all project files; when full is false, only one per name.
	 */
	public Collection<ICompletionProposal> getAllCacheProposals(Index index, boolean full)
	{
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		Set<String> names = new HashSet<String>();
		if (index != null)
		{
			for (List<ICompletionProposal> proposals : JSIndexCacher.getInstance().getProposals(index).values())
			{
				for (ICompletionProposal proposal : proposals)
				{
					if (full || names.add(proposal.getDisplayString()))
					{
						result.add(proposal);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Mount elements of new Vue({el: ...}) in the file (index key js.vue.el).
	 */
	public Collection<String> getVueInstances(Index index, URI location)
	{
		return getEntries(index, "js.vue.el", location); //$NON-NLS-1$
	}

	/**
	 * Component names registered with Vue.component in the project (index key js.vue.component;
	 * registration is global, so from all files).
	 */
	public Collection<String> getVueComponents(Index index, URI location)
	{
		return getEntries(index, "js.vue.component", null); //$NON-NLS-1$
	}

	private Collection<String> getEntries(Index index, String key, URI location)
	{
		Set<String> result = new LinkedHashSet<String>();
		if (index != null)
		{
			for (String value : index.getEntries(key, location))
			{
				result.addAll(Arrays.asList(value.split(","))); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Types whose names are in names: core ones (when includeCore) and project ones; when location
	 * is not null, project types are taken from that file only.
	 */
	private List<TypeElement> collect(Index index, Set<String> names, boolean includeCore, URI location)
	{
		List<TypeElement> result = new ArrayList<TypeElement>();
		if (includeCore)
		{
			for (TypeElement type : getTypes())
			{
				if (names.contains(type.getName()))
				{
					result.add(type);
				}
			}
		}
		if (index != null)
		{
			for (Map.Entry<String, Map<String, TypeElement>> file : JSIndexCacher.getInstance().getProjectCache(index).entrySet())
			{
				if (location != null && !location.toString().equals(file.getKey()))
				{
					continue;
				}
				for (String name : names)
				{
					TypeElement type = file.getValue().get(name);
					if (type != null)
					{
						result.add(type);
					}
				}
			}
		}
		return result;
	}
}

package com.talralin.editor.js.contentassist.index;

import com.talralin.core.logging.IdeLog;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.index.core.AbstractRemoteFileIndexingParticipant;
import com.talralin.index.core.Index;
import com.prirovio.index.service.LocalIndexService;
import com.prirovio.language.Completion;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * JS type cache: project (index root) URI → file URI → type name → type; core metadata is under key
 * "metadata:/js". saveALL() writes project caches to disk through the local index service; they are
 * read back from disk when not in memory. Also caches "full proposals" per file (unresolved
 * property accesses in the file).
 */
public class JSIndexCacher
{
	private static final JSIndexCacher INSTANCE = new JSIndexCacher();

	private static final String METADATA_PREFIX = "metadata:"; //$NON-NLS-1$

	private final Map<String, Map<String, Map<String, TypeElement>>> cacher = new ConcurrentHashMap<String, Map<String, Map<String, TypeElement>>>();

	private final Map<String, Map<String, List<PropertyElement>>> proposals = new ConcurrentHashMap<String, Map<String, List<PropertyElement>>>();

	public static JSIndexCacher getInstance()
	{
		return INSTANCE;
	}

	public Map<String, Map<String, Map<String, TypeElement>>> getCacher()
	{
		return cacher;
	}

	public boolean isExistCache(String key)
	{
		return cacher.containsKey(key);
	}

	/**
	 * The project's cache: read back from the local index service when not in memory, empty if
	 * still missing.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, TypeElement>> getProjectCache(Index index)
	{
		String key = index.getRoot().toString();
		return cacher.computeIfAbsent(key, k -> {
			Map<String, Map<String, TypeElement>> map = null;
			try
			{
				byte[] contents = AbstractRemoteFileIndexingParticipant.getLocalIndexService().loadJavaScriptIndex(index.getRoot());
				map = (contents == null) ? null : (Map<String, Map<String, TypeElement>>) LocalIndexService.read(contents);
			}
			catch (Exception e)
			{
				IdeLog.logError(null, e);
			}
			return (map == null) ? new ConcurrentHashMap<String, Map<String, TypeElement>>() : new ConcurrentHashMap<String, Map<String, TypeElement>>(map);
		});
	}

	public boolean hasFileIndex(Index index, String uri)
	{
		return getProjectCache(index).containsKey(uri);
	}

	/**
	 * Replaces the file's types in the cache with the given types; types of the same name merge
	 * their properties.
	 */
	public void addIndexCache(Index index, String uri, List<TypeElement> types)
	{
		getProjectCache(index).put(uri, toMap(types));
	}

	/**
	 * Merges a type list by name into a map.
	 */
	public static Map<String, TypeElement> toMap(List<TypeElement> types)
	{
		Map<String, TypeElement> map = new LinkedHashMap<String, TypeElement>();
		for (TypeElement type : types)
		{
			if (type != null)
			{
				merge(map, type);
			}
		}
		return map;
	}

	/**
	 * Adds a type to the map; when a type of that name exists, merges the properties into it.
	 */
	static void merge(Map<String, TypeElement> map, TypeElement type)
	{
		TypeElement old = map.putIfAbsent(type.getName(), type);
		if (old != null && old != type)
		{
			for (PropertyElement property : type.getProperties())
			{
				old.addProperty(property);
			}
		}
	}

	/**
	 * Removes the file's types and full proposals (memory and disk).
	 */
	public void removeCache(Index index, String uri)
	{
		getProjectCache(index).remove(uri);
		Map<String, List<PropertyElement>> files = proposals.get(index.getRoot().toString());
		if (files != null)
		{
			files.remove(uri);
		}
		((LocalIndexService) AbstractRemoteFileIndexingParticipant.getLocalIndexService()).remove(index.getRoot(), uri);
	}

	/**
	 * Removes the cache of the project's files (under the index root); added libraries lie outside
	 * the project and stay. When missingOnly is true, only files no longer on disk go (deleted
	 * while the server was not running).
	 */
	public void removeProjectFiles(Index index, boolean missingOnly)
	{
		String root = index.getRoot().toString();
		for (String uri : getProjectCache(index).keySet())
		{
			if (uri.startsWith(root) && !(missingOnly && new File(URI.create(uri)).exists()))
			{
				removeCache(index, uri);
			}
		}
	}

	/**
	 * Rebuilds the file's full proposals: the properties of internal types (unresolved property
	 * accesses) in the file. When full is false, existing ones are not rebuilt.
	 */
	public void flushProposal(Index index, URI location, boolean full)
	{
		Map<String, List<PropertyElement>> files = proposals.computeIfAbsent(index.getRoot().toString(),
				k -> new ConcurrentHashMap<String, List<PropertyElement>>());
		if (!full && files.containsKey(location.toString()))
		{
			return;
		}
		List<PropertyElement> result = new ArrayList<PropertyElement>();
		Map<String, TypeElement> types = getProjectCache(index).get(location.toString());
		if (types != null)
		{
			for (TypeElement type : types.values())
			{
				if (type.isInternal())
				{
					result.addAll(type.getProperties());
				}
			}
		}
		files.put(location.toString(), result);
	}

	/**
	 * The project's full proposals: file URI → proposals. Proposals are made anew each call, so
	 * their ids belong to this request alone.
	 */
	public Map<String, List<ICompletionProposal>> getProposals(Index index)
	{
		Map<String, List<ICompletionProposal>> result = new HashMap<String, List<ICompletionProposal>>();
		for (Map.Entry<String, List<PropertyElement>> file : proposals.getOrDefault(index.getRoot().toString(),
				new HashMap<String, List<PropertyElement>>()).entrySet())
		{
			List<ICompletionProposal> list = new ArrayList<ICompletionProposal>();
			for (PropertyElement property : file.getValue())
			{
				list.add(Completion.create(Completion.Type.ATTRIBUTE, property.getName(), property.getDescription(),
						property.getSource(), -1, -1));
			}
			result.put(file.getKey(), list);
		}
		return result;
	}

	/**
	 * Writes each project's cache to disk (not the core metadata).
	 */
	public void saveALL()
	{
		LocalIndexService service = (LocalIndexService) AbstractRemoteFileIndexingParticipant.getLocalIndexService();
		for (Map.Entry<String, Map<String, Map<String, TypeElement>>> project : cacher.entrySet())
		{
			if (project.getKey().startsWith(METADATA_PREFIX))
			{
				continue;
			}
			try
			{
				URI projectURI = new URI(project.getKey());
				service.clear(projectURI);
				for (Map.Entry<String, Map<String, TypeElement>> file : project.getValue().entrySet())
				{
					Collection<TypeElement> types = file.getValue().values();
					service.save(projectURI, file.getKey(), LocalIndexService.write(new ArrayList<TypeElement>(types)));
				}
			}
			catch (Exception e)
			{
				IdeLog.logError(null, e);
			}
		}
	}
}

package com.talralin.editor.js.contentassist.index;

import com.talralin.core.logging.IdeLog;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.index.core.AbstractRemoteFileIndexingParticipant;
import com.talralin.index.core.Index;
import com.prirovio.index.service.LocalIndexService;
import com.prirovio.language.Completion;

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
 * JS 类型缓存：项目（索引根）URI → 文件 URI → 类型名 → 类型；核心元数据在键 "metadata:/js" 下。
 * 项目缓存由 saveALL() 经本地索引服务写入磁盘，内存中没有时从磁盘读回。另按文件缓存"全提示"（文件中未识别的属性访问）。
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
	 * 项目的缓存：内存中没有时从本地索引服务读回，仍没有则为空。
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
	 * 以文件的类型替换缓存中该文件原有的类型；同名类型合并属性。
	 */
	public void addIndexCache(Index index, String uri, List<TypeElement> types)
	{
		getProjectCache(index).put(uri, toMap(types));
	}

	/**
	 * 类型列表按名称合并为映射。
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
	 * 把类型加入映射；已有同名类型时把属性合并到已有的类型上。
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
	 * 去掉文件的类型与全提示（内存与磁盘）。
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
	 * 去掉项目中文件（索引根之下）的缓存；引入的库在项目之外，保留。
	 */
	public void removeProjectFiles(Index index)
	{
		String root = index.getRoot().toString();
		for (String uri : getProjectCache(index).keySet())
		{
			if (uri.startsWith(root))
			{
				removeCache(index, uri);
			}
		}
	}

	/**
	 * 重建文件的全提示：文件中内部类型（未识别的属性访问）的属性。full 为 false 时已有的不重建。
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
	 * 项目的全提示：文件 URI → 提示。提示每次新建，id 只属于本次请求。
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
	 * 把各项目的缓存写入磁盘（核心元数据不写）。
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

package com.talralin.editor.js.contentassist.index;

import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.index.core.Index;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的 JS 类型缓存：项目（索引根）URI → 文件 URI → 类型名 → 类型。持久化与提示缓存由后续实现提供。
 */
public class JSIndexCacher
{
	private static final JSIndexCacher INSTANCE = new JSIndexCacher();

	private final Map<String, Map<String, Map<String, TypeElement>>> cacher = new ConcurrentHashMap<String, Map<String, Map<String, TypeElement>>>();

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

	public boolean hasFileIndex(Index index, String uri)
	{
		return false;
	}

	public void addIndexCache(Index index, String uri, List<TypeElement> types)
	{
	}

	public void removeCache(Index index, String uri)
	{
	}

	public void flushProposal(Index index, URI location, boolean full)
	{
	}

	/**
	 * 把缓存写入磁盘。
	 */
	public void saveALL()
	{
	}
}

package com.talralin.editor.js.contentassist.index;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.index.core.Index;

import java.net.URI;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 把 JS 类型写入项目的类型缓存（文件下按名称合并），让同一次索引中稍后的查询即可读到。
 */
public class JSIndexWriter
{
	public void writeType(Index index, TypeElement type, URI location)
	{
		if (type.getName() == null)
		{
			return;
		}
		JSIndexCacher.merge(JSIndexCacher.getInstance().getProjectCache(index).computeIfAbsent(location.toString(),
				k -> new ConcurrentHashMap<String, TypeElement>()), type);
	}

	/**
	 * 记下文件 require 的模块路径（索引键 js.require）。
	 */
	public void writeRequires(Index index, Set<String> requires, URI location)
	{
		index.addEntry("js.require", StringUtil.join(",", requires), location); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

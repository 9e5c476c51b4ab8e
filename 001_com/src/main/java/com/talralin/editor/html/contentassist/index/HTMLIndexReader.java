package com.talralin.editor.html.contentassist.index;

import com.google.gson.Gson;
import com.talralin.editor.html.HTMLMetadataLoader;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.BaseElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.contentassist.model.EntityElement;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.index.core.Index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 从索引读出 HTML 元数据与项目引用。列表结果从不为 null。元数据索引（metadata:/…）在第一次读时保证已载入。
 */
public class HTMLIndexReader
{
	private static final Gson GSON = new Gson();

	public List<AttributeElement> getAttributes(Index index)
	{
		return read(index, HTMLIndexWriter.ATTRIBUTE, AttributeElement.class, null);
	}

	public List<AttributeElement> getAttributes(Index index, List<String> names)
	{
		return read(index, HTMLIndexWriter.ATTRIBUTE, AttributeElement.class, names);
	}

	public List<ElementElement> getElements(Index index)
	{
		return read(index, HTMLIndexWriter.ELEMENT, ElementElement.class, null);
	}

	public List<ElementElement> getElements(Index index, String name)
	{
		return read(index, HTMLIndexWriter.ELEMENT, ElementElement.class, Collections.singletonList(name));
	}

	public List<EventElement> getEvents(Index index)
	{
		return read(index, HTMLIndexWriter.EVENT, EventElement.class, null);
	}

	public List<EventElement> getEvents(Index index, List<String> names)
	{
		return read(index, HTMLIndexWriter.EVENT, EventElement.class, names);
	}

	public List<EntityElement> getEntities(Index index)
	{
		return read(index, HTMLIndexWriter.ENTITY, EntityElement.class, null);
	}

	/**
	 * category 类别下的键值：键 → 用到它的文件（以逗号分隔）。
	 */
	public Map<String, String> getValues(Index index, String category)
	{
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Set<String>> entry : getSetValues(index, category).entrySet())
		{
			result.put(entry.getKey(), String.join(", ", entry.getValue())); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * category 类别下每个键对应的值集合。每个文件的值为 "值\n键\n键…"，首行可有以制表符分隔的多个值。
	 */
	public Map<String, Set<String>> getSetValues(Index index, String category)
	{
		Map<String, Set<String>> result = new LinkedHashMap<String, Set<String>>();
		if (index == null)
		{
			return result;
		}
		for (String value : index.getEntries(category, null))
		{
			String[] lines = value.split("\n"); //$NON-NLS-1$
			for (int i = 1; i < lines.length; i++)
			{
				Collections.addAll(result.computeIfAbsent(lines[i], k -> new LinkedHashSet<String>()), lines[0].split("\t")); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * 键下全部对象；names 不为 null 时只取其中名称的对象。
	 */
	private static <T extends BaseElement> List<T> read(Index index, String key, Class<T> type, Collection<String> names)
	{
		List<T> result = new ArrayList<T>();
		if (index == null || (names != null && names.isEmpty()))
		{
			return result;
		}
		if ("metadata".equals(index.getRoot().getScheme())) //$NON-NLS-1$
		{
			HTMLMetadataLoader.load();
		}
		for (String value : index.getEntries(key, null))
		{
			for (String line : value.split("\n")) //$NON-NLS-1$
			{
				T item = GSON.fromJson(line, type);
				if (names == null || names.contains(item.getName()))
				{
					result.add(item);
				}
			}
		}
		return result;
	}
}

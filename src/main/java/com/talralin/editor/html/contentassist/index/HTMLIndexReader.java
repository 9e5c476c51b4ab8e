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
 * Reads HTML metadata and project references from the index. List results are never null. Metadata
 * indexes (metadata:/…) are ensured loaded on first read.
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
	 * Key values under category: key → the files using it (comma-separated).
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
	 * The set of values for each key under category. Each file's value is "value\nkey\nkey…"; the
	 * first line may hold several tab-separated values.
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
	 * All objects under the key; when names is not null, only the objects with those names.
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

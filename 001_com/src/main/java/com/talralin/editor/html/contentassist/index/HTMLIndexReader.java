package com.talralin.editor.html.contentassist.index;

import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.contentassist.model.EntityElement;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.index.core.Index;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 从索引读出 HTML 元数据与项目引用。列表结果从不为 null。
 */
public class HTMLIndexReader
{
	public List<AttributeElement> getAttributes(Index index)
	{
		return Collections.emptyList();
	}

	public List<AttributeElement> getAttributes(Index index, List<String> names)
	{
		return Collections.emptyList();
	}

	public List<ElementElement> getElements(Index index)
	{
		return Collections.emptyList();
	}

	public List<ElementElement> getElements(Index index, String name)
	{
		return Collections.emptyList();
	}

	public List<EventElement> getEvents(Index index)
	{
		return Collections.emptyList();
	}

	public List<EventElement> getEvents(Index index, List<String> names)
	{
		return Collections.emptyList();
	}

	public List<EntityElement> getEntities(Index index)
	{
		return Collections.emptyList();
	}

	/**
	 * category 类别下的键值。
	 */
	public Map<String, String> getValues(Index index, String category)
	{
		return Collections.emptyMap();
	}

	/**
	 * category 类别下每个键对应的值集合。
	 */
	public Map<String, Set<String>> getSetValues(Index index, String category)
	{
		return Collections.emptyMap();
	}
}

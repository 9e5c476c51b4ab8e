package com.talralin.editor.html.contentassist.index;

import com.google.gson.Gson;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.contentassist.model.EntityElement;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.index.core.Index;

import java.net.URI;
import java.util.List;

/**
 * 把元素、属性、事件、实体写入索引，location 是定义它们的文件。每个文件在每个键下的值是若干行，
 * 一行一个对象的 JSON；同一对象再写一次不重复。
 */
public class HTMLIndexWriter
{
	static final String ELEMENT = "html.element"; //$NON-NLS-1$
	static final String ATTRIBUTE = "html.attribute"; //$NON-NLS-1$
	static final String EVENT = "html.event"; //$NON-NLS-1$
	static final String ENTITY = "html.entity"; //$NON-NLS-1$

	private static final Gson GSON = new Gson();

	public void writeElement(Index index, ElementElement element, URI location)
	{
		write(index, ELEMENT, element, location);
	}

	public void writeAttribute(Index index, AttributeElement attribute, URI location)
	{
		write(index, ATTRIBUTE, attribute, location);
	}

	public void writeEvent(Index index, EventElement event, URI location)
	{
		write(index, EVENT, event, location);
	}

	public void writeEntity(Index index, EntityElement entity, URI location)
	{
		write(index, ENTITY, entity, location);
	}

	private static synchronized void write(Index index, String key, Object item, URI location)
	{
		if (index == null || item == null)
		{
			return;
		}
		String line = GSON.toJson(item);
		List<String> old = index.getEntries(key, location);
		String value = old.isEmpty() ? "" : old.get(0); //$NON-NLS-1$
		if (("\n" + value + "\n").contains("\n" + line + "\n")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		{
			return;
		}
		index.addEntry(key, value.isEmpty() ? line : value + "\n" + line, location); //$NON-NLS-1$
	}
}

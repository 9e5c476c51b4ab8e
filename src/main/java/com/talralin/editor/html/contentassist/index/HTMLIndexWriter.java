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
 * Writes elements, attributes, events and entities to the index, location being the file defining
 * them. Each file's value under a key is lines, one object's JSON per line; writing the same object
 * again adds no duplicate.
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

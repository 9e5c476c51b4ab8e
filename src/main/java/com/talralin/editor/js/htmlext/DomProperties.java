package com.talralin.editor.js.htmlext;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Features of a DOM element inferred from JS code: tag name, id and class.
 */
public class DomProperties
{
	private Set<String> tags = new LinkedHashSet<String>();
	private Set<String> ids = new LinkedHashSet<String>();
	private Set<String> classes = new LinkedHashSet<String>();

	public Set<String> getTags()
	{
		return tags;
	}

	public Set<String> getIds()
	{
		return ids;
	}

	public Set<String> getClasses()
	{
		return classes;
	}

	public void addTag(String tag)
	{
		tags.add(tag);
	}

	public void addId(String id)
	{
		ids.add(id);
	}
}

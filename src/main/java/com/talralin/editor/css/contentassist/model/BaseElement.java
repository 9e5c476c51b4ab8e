package com.talralin.editor.css.contentassist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common part of the CSS metadata model: name, description, browser support (platform name →
 * version) and specifications.
 */
public abstract class BaseElement
{
	private String name;
	private String description;
	private Map<String, String> userAgents = new LinkedHashMap<String, String>();
	private List<SpecificationElement> specifications = new ArrayList<SpecificationElement>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Collection<String> getUserAgentNames()
	{
		return userAgents.keySet();
	}

	public Map<String, String> getUserAgentsNameWithVersion()
	{
		return userAgents;
	}

	/**
	 * The modifiable list of specifications.
	 */
	public List<SpecificationElement> getSpecifications()
	{
		return specifications;
	}
}

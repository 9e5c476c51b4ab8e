package com.talralin.editor.html.contentassist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common part of the HTML metadata model: name, description, browser support and specifications.
 * Writable to the index (no-arg constructor, plain fields).
 */
public abstract class BaseElement
{
	private String name;
	private String description;
	private List<UserAgentElement> userAgents = new ArrayList<UserAgentElement>();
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

	public void addUserAgent(UserAgentElement userAgent)
	{
		userAgents.add(userAgent);
	}

	public List<UserAgentElement> getUserAgents()
	{
		return userAgents;
	}

	/**
	 * Names of the supported browsers (platforms).
	 */
	public Collection<String> getUserAgentNames()
	{
		return getUserAgentsNameWithVersion().keySet();
	}

	/**
	 * Platform name → version, in the order added.
	 */
	public Map<String, String> getUserAgentsNameWithVersion()
	{
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (UserAgentElement userAgent : userAgents)
		{
			result.put(userAgent.getPlatform(), userAgent.getVersion());
		}
		return result;
	}

	public List<SpecificationElement> getSpecifications()
	{
		return specifications;
	}
}

package com.talralin.editor.html.contentassist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTML 元数据模型的公共部分：名称、描述、浏览器支持与规范。可写入索引（无参构造、普通字段）。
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
	 * 支持的浏览器（平台）名称。
	 */
	public Collection<String> getUserAgentNames()
	{
		return getUserAgentsNameWithVersion().keySet();
	}

	/**
	 * 平台名 → 版本，按加入顺序。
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

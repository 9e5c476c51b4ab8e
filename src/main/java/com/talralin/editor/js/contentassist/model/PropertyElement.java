/*
 * A property as content assist shows it: owning type, source file, flags, types, platform support,
 * examples and values. addType keeps types unique by name, and getUserAgentNames leaves out the
 * help-link entry. Equality uses only name, owning type and source, so two elements that differ in
 * types or flags are still equal and collide in a set.
 */
package com.talralin.editor.js.contentassist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

/**
 * A property (member) of a type. Written to the index (kryo): keeps a no-arg constructor and uses
 * plain fields only.
 */
public class PropertyElement extends BaseElement
{
	private String owningType;
	private String source;
	private boolean isInternal;
	private boolean isDeprecated;
	private boolean isClassProperty;
	private boolean hasAllUserAgents;
	/**
	 * Property types reuse ReturnTypeElement. The one-per-name rule holds only for entries added
	 * through addType.
	 */
	private List<ReturnTypeElement> types = new ArrayList<ReturnTypeElement>();
	private List<UserAgentElement> userAgents = new ArrayList<UserAgentElement>();
	private List<String> examples = new ArrayList<String>();
	private List<ValueElement> values = new ArrayList<ValueElement>();

	public PropertyElement()
	{
	}

	/**
	 * Copy constructor: the lists are new lists sharing the elements.
	 */
	public PropertyElement(PropertyElement base)
	{
		setName(base.getName());
		owningType = base.owningType;
		setDescription(base.getDescription());
		source = base.source;
		isInternal = base.isInternal;
		isDeprecated = base.isDeprecated;
		isClassProperty = base.isClassProperty;
		hasAllUserAgents = base.hasAllUserAgents;
		types.addAll(base.types);
		userAgents.addAll(base.userAgents);
		examples.addAll(base.examples);
		values.addAll(base.values);
	}

	/**
	 * Name shown in the proposal list.
	 */
	public String getDisplayName()
	{
		return getName();
	}

	/**
	 * Owning type name, set by TypeElement.addProperty.
	 */
	public String getOwningType()
	{
		return owningType;
	}

	public void setOwningType(String owningType)
	{
		this.owningType = owningType;
	}

	/**
	 * File where it is defined (relative path).
	 */
	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public boolean isInternal()
	{
		return isInternal;
	}

	public void setIsInternal(boolean value)
	{
		isInternal = value;
	}

	public boolean isDeprecated()
	{
		return isDeprecated;
	}

	public void setIsDeprecated(boolean value)
	{
		isDeprecated = value;
	}

	public void setIsClassProperty(boolean value)
	{
		isClassProperty = value;
	}

	public void addType(String type)
	{
		ReturnTypeElement returnType = new ReturnTypeElement();
		returnType.setType(type);
		addType(returnType);
	}

	/**
	 * Keeps one type per name.
	 */
	public void addType(ReturnTypeElement type)
	{
		// The check scans a freshly built name list. For example, addType("Number") twice leaves
		// one entry, the first object added. A null type name matches an existing null entry.
		if (type != null && !getTypeNames().contains(type.getType()))
		{
			types.add(type);
		}
	}

	public List<ReturnTypeElement> getTypes()
	{
		// Live list: adding to it directly bypasses the one-per-name rule of addType.
		return types;
	}

	public List<String> getTypeNames()
	{
		List<String> result = new ArrayList<String>(types.size());
		for (ReturnTypeElement type : types)
		{
			result.add(type.getType());
		}
		return result;
	}

	public List<UserAgentElement> getUserAgents()
	{
		return userAgents;
	}

	/**
	 * Names of the supported platforms (excluding the help link "url").
	 */
	public Collection<String> getUserAgentNames()
	{
		// LinkedHashSet keeps first-seen order and drops repeats, so two entries for the same
		// platform yield one name.
		Collection<String> result = new LinkedHashSet<String>();
		for (UserAgentElement userAgent : userAgents)
		{
			if (!"url".equals(userAgent.getPlatform()))
			{
				result.add(userAgent.getPlatform());
			}
		}
		return result;
	}

	/**
	 * Marks all platforms as supported.
	 */
	public void setHasAllUserAgents()
	{
		// Only sets the flag; the userAgents list stays as it is, so getUserAgentNames does not
		// reflect this call.
		hasAllUserAgents = true;
	}

	public List<String> getExamples()
	{
		return examples;
	}

	public List<ValueElement> getValues()
	{
		return values;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// Comparing getClass instead of using instanceof means a FunctionElement never equals a
		// PropertyElement with the same name, owner and source, which keeps equals symmetric.
		if (obj == null || obj.getClass() != getClass())
		{
			return false;
		}
		PropertyElement other = (PropertyElement) obj;
		return Objects.equals(getName(), other.getName()) && Objects.equals(owningType, other.owningType)
				&& Objects.equals(source, other.source);
	}

	@Override
	public int hashCode()
	{
		// Hashes exactly the fields that equals compares, so equal elements share a hash code.
		// Changing the name, owning type or source while the element sits in a hash set leaves it
		// in the wrong bucket.
		return Objects.hash(getName(), owningType, source);
	}
}

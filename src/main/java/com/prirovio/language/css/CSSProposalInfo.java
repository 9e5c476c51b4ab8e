/*
 * Builds the HTML help text shown for a CSS completion proposal. Each constructor stores one of an
 * element, property or value model. getProposalInfo renders the first non-null of these in that
 * order: a bold header, the user agent list, the description in a paragraph and, for elements and
 * properties only, an example, then a new line.
 */
package com.prirovio.language.css;

import com.talralin.editor.css.contentassist.model.ElementElement;
import com.talralin.editor.css.contentassist.model.PropertyElement;
import com.talralin.editor.css.contentassist.model.SpecificationElement;
import com.talralin.editor.css.contentassist.model.ValueElement;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.AbstractCompletionInfo;

import java.util.ArrayList;
import java.util.List;

public class CSSProposalInfo extends AbstractCompletionInfo
{
	private ElementElement fTagElement;
	private PropertyElement fPropElement;
	private ValueElement fValueElement;

	public CSSProposalInfo(ElementElement element)
	{
		fTagElement = element;
	}

	public CSSProposalInfo(PropertyElement property)
	{
		fPropElement = property;
	}

	public CSSProposalInfo(ValueElement value)
	{
		fValueElement = value;
	}

	@Override
	public String getProposalInfo()
	{
		// With no model set, which only happens when a constructor receives null, the result is an
		// empty string.
		StringBuffer sb = new StringBuffer();
		if (fTagElement != null)
		{
			sb.append(getHeader(fTagElement));
			sb.append(getUserAgents(fTagElement));
			sb.append(getDesc(fTagElement));
			sb.append(getExample(fTagElement.getExample()));
			sb.append(NEW_LINE);
		}
		else if (fPropElement != null)
		{
			sb.append(getHeader(fPropElement));
			sb.append(getUserAgents(fPropElement));
			sb.append(getDesc(fPropElement));
			sb.append(getExample(fPropElement.getExample()));
			sb.append(NEW_LINE);
		}
		else if (fValueElement != null)
		{
			sb.append(getHeader(fValueElement));
			sb.append(getUserAgents(fValueElement));
			sb.append(getDesc(fValueElement));
			sb.append(NEW_LINE);
		}

		return sb.toString();
	}

	/**
	 * A null or empty description becomes an empty string, so no empty paragraph is emitted; the
	 * property and element overloads below work the same way.
	 */
	private String getDesc(ValueElement el)
	{
		String desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : "";
		if (StringUtil.isNotEmpty(desc))
		{
			desc = new StringBuilder("<p>").append(desc).append("</p>").toString();
		}
		return desc;
	}

	private String getUserAgents(ValueElement el)
	{
		// Values report their user agents as the keys of the name-with-version map, while
		// properties and elements supply names directly.
		return getUserAgents(el.getUserAgentsNameWithVersion().keySet());
	}

	private String getHeader(ValueElement el)
	{
		return new StringBuilder("<div style='line-height:18px'><b>").append(el.getName()).append("</b></div>")
				.toString();
	}

	private String getDesc(PropertyElement el)
	{
		String desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : "";
		if (StringUtil.isNotEmpty(desc))
		{
			desc = new StringBuilder("<p>").append(desc).append("</p>").toString();
		}
		return desc;
	}

	private String getUserAgents(PropertyElement el)
	{
		return getUserAgents(el.getUserAgentNames());
	}

	private String getHeader(PropertyElement el)
	{
		// Specification names are joined by "|" after the property name, then comes the type. For
		// example, property "color" in specs "a" and "b" shows in bold as "color:a|b - " followed
		// by its type.
		List<String> specNames = new ArrayList<String>();

		for (SpecificationElement spec : el.getSpecifications())
		{
			specNames.add(spec.getName());
		}
		String desc = StringUtil.join("|", specNames);
		return new StringBuilder("<div style='line-height:18px'><b>").append(el.getName()).append(":").append(desc)
				.append(" - ").append(el.getType()).append("</b></div>").toString();
	}

	private String getDesc(ElementElement el)
	{
		String desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : "";
		if (StringUtil.isNotEmpty(desc))
		{
			desc = new StringBuilder("<p>").append(desc).append("</p>").toString();
		}
		return desc;
	}

	private String getUserAgents(ElementElement el)
	{
		return getUserAgents(el.getUserAgentNames());
	}

	private String getHeader(ElementElement el)
	{
		return new StringBuilder("<div style='line-height:18px'><b>").append(el.getName()).append("</b></div>")
				.toString();
	}

}

/*
 * Builds the HTML text shown for an HTML content-assist proposal from one model element: a tag,
 * attribute, event or value. Each constructor fills one of the four fields, and getProposalInfo
 * renders the first non-null one in that order. It appends a header, a browser or reference
 * section and a description, adds an example for tags only, and ends with NEW_LINE. The per-kind
 * helpers are overloads that differ mainly in the header: tags show their related class,
 * attributes and events their type, and values only their name.
 */
package com.prirovio.language;

import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.editor.html.contentassist.model.SpecificationElement;
import com.talralin.editor.html.contentassist.model.UserAgentElement;
import com.talralin.editor.html.contentassist.model.ValueElement;
import com.prirovio.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HTMLCompletionInfo extends AbstractCompletionInfo {
	/**
	 * Only the field set by the chosen constructor is non-null; the others stay null.
	 */
	ElementElement fTagElement;
	AttributeElement fAttrElement;
	EventElement fEventElement;
	private ValueElement fValueElement;

	public HTMLCompletionInfo(ElementElement element) {
		fTagElement = element;
	}

	public HTMLCompletionInfo(AttributeElement attribute) {
		fAttrElement = attribute;
	}

	public HTMLCompletionInfo(EventElement event) {
		fEventElement = event;
	}

	public HTMLCompletionInfo(ValueElement value) {
		fValueElement = value;
	}

	@Override
	public String getProposalInfo() {

		StringBuffer sb = new StringBuffer();

		// The else-if chain renders exactly one kind, and when all fields are null the result is
		// an empty string.
		if (fTagElement != null) {

			sb.append(getHeader(fTagElement));
			/* 浏览器 */
			sb.append(getUserAgents(fTagElement));
			/* 描述 */
			sb.append(getDesc(fTagElement));
			// Tags are the only kind whose example is included, through the inherited getExample
			// helper.
			sb.append(getExample(fTagElement.getExample()));
			sb.append(NEW_LINE);

		} else if (fAttrElement != null) {

			sb.append(getHeader(fAttrElement));
			/* 浏览器 */
			sb.append(getUserAgents(fAttrElement));
			/* 描述 */
			sb.append(getDesc(fAttrElement));
			sb.append(NEW_LINE);

		} else if (fEventElement != null) {

			sb.append(getHeader(fEventElement));
			/* 浏览器 */
			sb.append(getUserAgents(fEventElement));
			/* 描述 */
			sb.append(getDesc(fEventElement));
			sb.append(NEW_LINE);

		} else if (fValueElement != null) {
			sb.append(getHeader(fValueElement));
			/* 浏览器 */
			sb.append(getUserAgents(fValueElement));
			/* 描述 */
			sb.append(getDesc(fValueElement));
			sb.append(NEW_LINE);

		}

		return sb.toString();
	}

	/**
	 * Wraps a non-empty description in a paragraph, so "Sets width" becomes "<p>Sets width</p>",
	 * and a null or empty description yields an empty string; the other overloads do the same.
	 */
	private Object getDesc(ValueElement el) {
		String desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : "";
		if (StringUtil.isNotEmpty(desc)) {
			desc = new StringBuilder("<p>").append(desc).append("</p>").toString();
		}
		return desc;
	}

	/**
	 * Values never show a reference link; the section is built from the key set of the
	 * names-with-version map.
	 */
	private Object getUserAgents(ValueElement el) {
		return getUserAgents(el.getUserAgentsNameWithVersion().keySet());
	}

	/**
	 * The header holds only the bold name, with no specifications or type.
	 */
	private Object getHeader(ValueElement el) {
		return new StringBuilder("<div style='line-height:18px'><b>").append(el.getName()).append("</b></div>")
				.toString();
	}

	private Object getDesc(EventElement el) {
		String desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : "";
		if (StringUtil.isNotEmpty(desc)) {
			desc = new StringBuilder("<p>").append(desc).append("</p>").toString();
		}
		return desc;
	}

	/**
	 * The first user agent whose platform is "url" wins: its version string is shown as a
	 * reference link and the browser list is left out. Without such an entry, or with no list at
	 * all, the names from the names-with-version map go to the inherited formatter.
	 */
	private Object getUserAgents(EventElement el) {
		List<UserAgentElement> userAgents = el.getUserAgents();
		if (userAgents != null) {
			for (UserAgentElement userAgent : userAgents) {
				if ("url".equals(userAgent.getPlatform())) {
					String url = userAgent.getVersion();
					return new StringBuilder("<br /><br /><b>参考：</b><br /><a href='").append(url).append("'>")
							.append(url).append("</a>").toString();
				}
			}

			return getUserAgents(el.getUserAgentsNameWithVersion().keySet());
		} else {
			return getUserAgents(el.getUserAgentsNameWithVersion().keySet());
		}
	}

	/**
	 * Specification names are joined with "|", so an event named onclick with specs HTML5 and DOM
	 * and type Function gives a bold "onclick:HTML5|DOM - Function".
	 */
	private Object getHeader(EventElement el) {
		List<String> specNames = new ArrayList<String>();
		for (SpecificationElement spec : el.getSpecifications()) {
			specNames.add(spec.getName());
		}
		String desc = StringUtil.join("|", specNames);
		return new StringBuilder("<div style='line-height:18px'><b>").append(el.getName()).append(":").append(desc)
				.append(" - ").append(el.getType()).append("</b></div>").toString();

	}

	private Object getDesc(AttributeElement el) {
		String desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : "";
		if (StringUtil.isNotEmpty(desc)) {
			desc = new StringBuilder("<p>").append(desc).append("</p>").toString();
		}
		return desc;
	}

	/**
	 * Same reference-link rule as for events, but the fallback uses getUserAgentNames.
	 */
	private Object getUserAgents(AttributeElement el) {
		List<UserAgentElement> userAgents = el.getUserAgents();
		if (userAgents != null) {
			for (UserAgentElement userAgent : userAgents) {
				if ("url".equals(userAgent.getPlatform())) {
					String url = userAgent.getVersion();
					return new StringBuilder("<br /><br /><b>参考：</b><br /><a href='").append(url).append("'>")
							.append(url).append("</a>").toString();
				}
			}

			return getUserAgents(el.getUserAgentNames());
		} else {
			return getUserAgents(el.getUserAgentNames());
		}
	}

	private Object getHeader(AttributeElement el) {
		List<String> specNames = new ArrayList<String>();
		for (SpecificationElement spec : el.getSpecifications()) {
			specNames.add(spec.getName());
		}
		String desc = StringUtil.join("|", specNames);
		return new StringBuilder("<div style='line-height:18px'><b>").append(el.getName()).append(":").append(desc)
				.append(" - ").append(el.getType()).append("</b></div>").toString();

	}

	private String getDesc(ElementElement el) {
		String desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : "";
		if (StringUtil.isNotEmpty(desc)) {
			desc = new StringBuilder("<p>").append(desc).append("</p>").toString();
		}
		return desc;
	}

	private String getUserAgents(ElementElement el) {
		List<UserAgentElement> userAgents = el.getUserAgents();
		if (userAgents != null) {
			for (UserAgentElement userAgent : userAgents) {
				if ("url".equals(userAgent.getPlatform())) {
					String url = userAgent.getVersion();
					return new StringBuilder("<br /><br /><b>参考：</b><br /><a href='").append(url).append("'>")
							.append(url).append("</a>").toString();
				}
			}

			return getUserAgents(el.getUserAgentNames());
		} else {
			return getUserAgents(el.getUserAgentNames());
		}
	}

	/**
	 * Unlike attributes and events, the part after the dash is the related class.
	 */
	private String getHeader(ElementElement el) {
		List<String> specNames = new ArrayList<String>();
		for (SpecificationElement spec : el.getSpecifications()) {
			specNames.add(spec.getName());
		}
		String desc = StringUtil.join("|", specNames);
		return new StringBuilder("<div style='line-height:18px'><b>").append(el.getName()).append(":").append(desc)
				.append(" - ").append(el.getRelatedClass()).append("</b></div>").toString();

	}
}

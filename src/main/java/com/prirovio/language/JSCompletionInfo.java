/*
 * Builds the HTML text shown for a JavaScript content-assist proposal from one property or
 * function element. getProposalInfo appends, in order, a signature header, the owning object and
 * source, a reference link or browser list, a description and examples. It then caches the result
 * on the instance, so later calls return the same text.
 */
package com.prirovio.language;

import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.UserAgentElement;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.prirovio.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class JSCompletionInfo extends AbstractCompletionInfo {
	private PropertyElement fProperty;
	private String fProposalInfoCache = null;

	public JSCompletionInfo(PropertyElement prop) {
		fProperty = prop;
	}

	@Override
	public String getProposalInfo() {
		// The cache is never cleared, so changes to the element after the first call do not show.
		if (fProposalInfoCache != null) {
			return fProposalInfoCache;
		}

		StringBuffer sb = new StringBuffer();

		// With a null element the cached text is an empty string.
		if (fProperty != null) {

			sb.append(getHeader(fProperty));
			sb.append(getSource(fProperty));
			/* 浏览器 */
			sb.append(getUserAgent(fProperty));
			/* 描述 */
			sb.append(getDesc(fProperty));
			sb.append(getExample(fProperty));
			sb.append(NEW_LINE);

		}
		fProposalInfoCache = sb.toString();
		return fProposalInfoCache;
	}

	/**
	 * Each example becomes its own paragraph before the inherited getExample formats the whole
	 * block; with no examples the result is an empty string.
	 */
	private String getExample(PropertyElement prop) {
		StringBuffer sb = new StringBuffer();
		if (prop.getExamples() != null && !prop.getExamples().isEmpty()) {
			for (String example : prop.getExamples()) {
				sb.append(new StringBuilder("<p>").append(example).append("</p>").toString());
			}
			return getExample(sb.toString());
		} else {
			return sb.toString();
		}
	}

	private String getDesc(PropertyElement prop) {
		String desc = StringUtil.isNotEmpty(prop.getDescription()) ? prop.getDescription() : "";
		if (!StringUtil.isEmpty(desc)) {
			desc = new StringBuilder("<p>").append(desc).append("</p>").toString();
		}
		return desc;
	}

	@SuppressWarnings("deprecation")
	private String getUserAgent(PropertyElement prop) {
		List<UserAgentElement> userAgents = prop.getUserAgents();
		if (userAgents != null) {
			for (UserAgentElement userAgent : userAgents) {
				if ("url".equals(userAgent.getPlatform())) {
					String url = userAgent.getVersion();
					return new StringBuilder("<br /><br /><b>参考：</b><br /><a href='").append(url).append("'>")
							.append(url).append("</a>").toString();
				}
			}
			// Reached when no user agent has platform "url"; otherwise that entry's version is
			// shown as a reference link instead.
			return getUserAgents(prop.getUserAgentNames());
		} else {
			return getUserAgents(prop.getUserAgentNames());
		}
	}

	@SuppressWarnings("deprecation")
	private String getSource(PropertyElement prop) {
		// Owning type Array with source ES5 gives "所属对象: Array - ES5". A source alone keeps its
		// leading dash, and when both are empty the line reads None.
		String type = StringUtil.avoidNull(prop.getOwningType());
		String loc = StringUtil.avoidNull(prop.getSource());
		if (StringUtil.isNotEmpty(loc)) {
			loc = new StringBuilder(" - ").append(loc).toString();
		}
		String result = new StringBuilder(type).append(loc).toString();
		if (StringUtil.isEmpty(result)) {
			return "<div style='line-height:18px'>所属对象:None</div>";
		} else {
			return new StringBuilder("<div style='line-height:18px'>所属对象: ").append(result).append("</div>")
					.toString();
		}
	}

	/* method signature */
	private String getHeader(PropertyElement prop) {
		String html = new StringBuilder("<div style='line-height:18px'><b>").append(prop.getName()).append("</b></div>")
				.toString();
		// Functions show their return types and other properties their declared types. Either list
		// is mapped through JSTypeUtil.getClassType, joined with commas, and replaced by None when
		// the joined text is empty.
		if (prop instanceof FunctionElement) {
			FunctionElement fn = (FunctionElement) prop;
			List<String> typeNames = new ArrayList<String>();
			for (String type : fn.getReturnTypeNames()) {
				typeNames.add(JSTypeUtil.getClassType(type));
			}
			String typeSignaure = StringUtil.join(",", typeNames);
			if (StringUtil.isEmpty(typeSignaure)) {
				typeSignaure = "None";
			}

			html += new StringBuilder("<div style='line-height:18px'>返回值: ").append(typeSignaure).append("</div>")
					.toString();
			return html;
		} else {
			List<String> typeNames = new ArrayList<String>();
			for (String type : prop.getTypeNames()) {
				typeNames.add(JSTypeUtil.getClassType(type));
			}
			String typeSignaure = StringUtil.join(",", typeNames);
			if (StringUtil.isEmpty(typeSignaure)) {
				typeSignaure = "None";
			}

			html += new StringBuilder("<div style='line-height:18px'>类型: ").append(typeSignaure).append("</div>")
					.toString();
			return html;
		}
	}

}

/*
 * Proposes values for the attribute named by setAttrName. It first asks the index for the
 * attribute on the tags in context, including tags of elements found by id or class. It also hands
 * each of the attribute's value types to the matching registered handler, which adds its own
 * proposals. Without usable tag context, it proposes every indexed value of that attribute on any
 * element. init must run first, because it creates the query helper that the other methods use.
 * The attribute name is cleared after each computation.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.common.extensions.ISpecialListHandler;
import com.talralin.editor.common.extensions.ISpecialValueListLocationType;
import com.talralin.editor.common.extensions.SpecialValueLocationType;
import com.talralin.editor.css.htmlext.IAttrName;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.contentassist.model.ValueElement;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.htmlext.IAttrNameAware;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.Completion;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * AttrValueSpecialListHandler
 * This handler handles attribute values completion.
 */
public class AttrValueSpecialListHandler extends AttrSpecialListHandler
		implements IAttrNameAware, IAttrName {
	/**
	 * Set by setAttrName before each computation and reset to null at its end.
	 */
	private String attrName = null;
	/**
	 * Created in init; getAttrType and doComputeSpecialProposals both rely on it.
	 */
	private HTMLIndexQueryHelper queryHelper = null;

	@Override
	public void init(TextDocument document, Project project) {
		super.init(document, project);

		queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(),
														   getDocument());
	}

	@Override
	public String inferrerAttrName(JSNode equalsNode) {
		return ParseUtil.inferrerAttrName(equalsNode, getProject(),
										  getDocument());
	}

	/**
	 * Returns the value type of the given attribute.
	 */
	@Override
	public String getAttrType(String attrName, JSNode equalsExpressNode) {
		// Starts from "String". Fixed types apply to id, class, color, face and action, while src
		// and href may be refined from the index.
		String attrType = "String";
		if ("id".equals(attrName)) {
			attrType = "IDString";
		} else if ("class".equals(attrName)) {
			attrType = "ClassString";
		} else if ("color".equals(attrName)) {
			attrType = "ColorString";
		} else if ("face".equals(attrName)) {
			attrType = "FontString";
		} else if ("action".equals(attrName)) {
			attrType = "URIString";
		} else if ("src".equals(attrName) || "href".equals(attrName)) {
			// Look up the referenced elements' tags for a more specific type
			attrType = "URIString";
			// Overwrites the inherited context field with the DOM properties inferred from the
			// expression.
			domProperties = ParseUtil.inferrerDomProperties(equalsExpressNode, null);
			if (domProperties != null) {
				Set<HTMLElementNode> elements = new HashSet<HTMLElementNode>();
				if (getDocument().isHTML()) {
					processScriptAttrResults(elements);
				} else {
					processScriptAttrResults(queryHelper, elements);
				}
				for (HTMLElementNode element : elements) {
					domProperties.addTag(element.getElementName());
				}
				for (String tag : domProperties.getTags()) {
					AttributeElement attr = queryHelper.getAttribute(tag, attrName);
					if (attr == null) {
						continue;
					}
					// Takes the first non-"String" type of each tag. A later tag with such a type
					// replaces the earlier choice, so the last matching tag in iteration order
					// decides.
					for (String type : attr.getTypes()) {
						if ("String".equals(type)) {
							continue;
						}
						attrType = type;
						break;
					}
				}
				return attrType;
			}
		}
		return attrType;
	}

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange,
			  Set<ICompletionProposal> result, boolean isHTML) {
		// Nothing is proposed without an attribute name, but the reset below still runs.
		if (StringUtil.isNotEmpty(attrName)) {
			Map<String, String> resultMap = new HashMap<String, String>();
			Set<String> tags = new HashSet<String>();
			if (domProperties != null) {
				Set<HTMLElementNode> elements = new HashSet<HTMLElementNode>();
				if (getDocument().isHTML()) {
					processScriptAttrResults(elements);
				} else {
					processScriptAttrResults(queryHelper, elements);
				}
				tags.addAll(domProperties.getTags());
				for (HTMLElementNode elNode : elements) {
					String tag = elNode.getName();
					if (StringUtil.isNotEmpty(tag)) {
						tags.add(tag);
					}
				}
				for (String tag : tags) {
					ElementElement el = queryHelper.getElement(tag);
					// The tag's index element must list the attribute before its details are
					// looked up.
					if (el != null && el.getAttributes().contains(attrName)) {
						AttributeElement attrElement = queryHelper.getAttribute(tag, attrName);
						if (attrElement != null) {
							List<String> types = attrElement.getTypes();
							for (String type : types) {
								// A value type with a registered handler delegates to it. That
								// handler writes its proposals directly into result, after being
								// told it runs inside HTML.
								ISpecialListHandler handler = CommonContentProcessor.SPEC_MAPS.get(type);
								if (handler == null) {
									continue;
								} else if (handler instanceof ISpecialValueListLocationType) {
									((ISpecialValueListLocationType) handler).setLocationType(SpecialValueLocationType.IN_HTML);
								}
								handler.init(getDocument(), getProject());
								handler.doComputeSpecialProposals(offset, replaceRange, result, isHTML);
							}
							List<ValueElement> values = attrElement.getValues();
							for (ValueElement value : values) {
								resultMap.put(value.getName(), value.getDescription());
							}
						}
					}
				}
			}
			// The fallback collects the attribute on every element. Each description is prefixed
			// with the bolded, escaped owner tag and a line break, for example &lt;input&gt;. A
			// value name shared by several elements keeps the last description read.
			if (resultMap.isEmpty() && (domProperties == null || CollectionsUtil.isEmpty(domProperties.getTags()))) {
				List<AttributeElement> attrs = queryHelper.getAttribute(attrName);
				if (!CollectionsUtil.isEmpty(attrs)) {
					for (AttributeElement attrElement : attrs) {
						if (attrElement != null) {
							List<ValueElement> values = attrElement.getValues();
							for (ValueElement value : values) {
								String ownTag = StringUtil.isNotEmpty(attrElement.getElement()) ? StringUtil
										.toBolder("&lt;" + attrElement.getElement() + "&gt;") + "<br />" : "";
								resultMap.put(value.getName(), ownTag+ value.getDescription());
							}
						}
					}
				}
			} 
			addProposals(replaceRange, result, resultMap, Completion.Type.ATTRIBUTE, -1, isHTML);
		}
		// Clears the name so the next computation proposes nothing unless the name is set again.
		setAttrName(null);
	}

	@Override
	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}
}

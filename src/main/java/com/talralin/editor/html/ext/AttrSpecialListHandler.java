/*
 * Proposes HTML attribute names for completion. When DOM context is present, it gathers candidate
 * elements by their ids and classes, then collects names from two sources: the index attributes of
 * those elements' tags and of the context's tags, and the attributes written on the matched
 * element nodes. The context is set through setDomProperties or setPrefix before
 * doComputeSpecialProposals runs. When nothing is gathered and the context names no tags, the full
 * attribute list is proposed instead. That list is read once from the index into a static cache.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.css.htmlext.IPrefixAttributeSelectors;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.ext.inferrer.GetElementByIdInferrer;
import com.talralin.editor.html.ext.inferrer.GetElementsByClassNameInferrer;
import com.talralin.editor.html.parsing.HTMLParseRootNode;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.editor.js.htmlext.DomProperties;
import com.talralin.editor.js.htmlext.IHTMLDomPropertiesAware;
import com.talralin.parsing.ast.IParseNodeAttribute;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * AttrSpecialListHandler
 * This handler handles attribute name completion.
 */
public class AttrSpecialListHandler extends CommonSpecialListHandler
		implements IHTMLDomPropertiesAware, IPrefixAttributeSelectors {
	/**
	 * Cache of every indexed attribute name mapped to its description. It is shared by all
	 * instances, filled by initAttrs only while empty, and never cleared here.
	 */
	private static Map<String, String> allAttrs = new HashMap<String, String>();
	/**
	 * Context naming the ids, classes and tags to draw attributes from. Null means no context,
	 * which leads straight to the full-list fallback.
	 */
	protected DomProperties domProperties = null;

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result,
			boolean isHTML) {
		HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		// Loads the cache only on the first call, or while the index has yielded nothing to keep.
		if (allAttrs.isEmpty()) {
			initAttrs(queryHelper, allAttrs);
		}
		Map<String, String> resultMap = new HashMap<String, String>();
		if (domProperties != null) {
			Set<HTMLElementNode> elements = new HashSet<HTMLElementNode>();
			Set<ElementElement> els = new HashSet<ElementElement>();
			// An HTML document is searched in its own AST; any other document is searched in the
			// HTML roots it references.
			if (getDocument().isHTML()) {
				processScriptAttrResults(elements);
			} else {
				processScriptAttrResults(queryHelper, elements);
			}
			// Tag attributes go in first, so the element-node pass below can overwrite
			// descriptions that share a name.
			initReferenceTags(queryHelper, resultMap, els);
			processHTMLElementNodeAttrs(queryHelper, resultMap, elements);
		}
		// Falls back only when both conditions hold: nothing was collected and the context lists
		// no tags. The shared cache map itself becomes the proposal source.
		if (resultMap.isEmpty() && (domProperties == null || CollectionsUtil.isEmpty(domProperties.getTags()))) {
			resultMap = allAttrs;
		}
		addProposals(replaceRange, result, resultMap, Completion.Type.ATTRIBUTE, -1, isHTML);
	}

	/**
	 * Runs the id and class inferrers over every HTML root found by reference from a non-HTML
	 * document. Matches from all roots are added into the same set.
	 */
	protected void processScriptAttrResults(HTMLIndexQueryHelper queryHelper, Set<HTMLElementNode> elements) {
		List<HTMLParseRootNode> rootNodes = getHTMLRootNodesByReference(getDocument(), queryHelper);
		for (HTMLParseRootNode rootNode : rootNodes) {
			for (String domId : domProperties.getIds()) {
				GetElementByIdInferrer inferrer = new GetElementByIdInferrer(domId);
				inferrer.visit(rootNode);
				elements.addAll(inferrer.getElements());
			}
			for (String domCls : domProperties.getClasses()) {
				GetElementsByClassNameInferrer inferrer = new GetElementsByClassNameInferrer(domCls);
				inferrer.visit(rootNode);
				elements.addAll(inferrer.getElements());
			}
		}
	}

	/**
	 * For each element, first adds the index attributes of its tag, then the attributes written on
	 * the node. A written attribute replaces the index description of the same name. For example,
	 * type="text" gets the description value = "text", while an empty value is stored unchanged.
	 */
	protected void processHTMLElementNodeAttrs(HTMLIndexQueryHelper queryHelper, Map<String, String> resultMap,
			Set<HTMLElementNode> elements) {
		for (HTMLElementNode elNode : elements) {
			String tag = elNode.getName();
			ElementElement el = queryHelper.getElement(tag);
			List<AttributeElement> attrElements = queryHelper.getAttributes(el);
			if (attrElements != null) {
				for (AttributeElement attr : attrElements) {
					resultMap.put(attr.getName(), attr.getDescription());
				}
			}
			IParseNodeAttribute[] attrs = elNode.getAttributes();
			if (attrs != null) {
				for (IParseNodeAttribute attr : attrs) {
					String description = attr.getValue();
					if (StringUtil.isNotEmpty(description)) {
						description = "value = \"" + description + "\"";
					}
					resultMap.put(attr.getName(), description);
				}
			}
		}
	}

	/**
	 * Each tag in the context is resolved to its index element, and tags unknown to the index are
	 * skipped. Every attribute of the resolved elements is then added.
	 */
	protected void initReferenceTags(HTMLIndexQueryHelper queryHelper, Map<String, String> resultMap,
			Set<ElementElement> els) {
		for (String tag : domProperties.getTags()) {
			ElementElement el = queryHelper.getElement(tag);
			if (el != null) {
				els.add(el);
			}
		}
		for (ElementElement ee : els) {
			List<AttributeElement> attrs = queryHelper.getAttributes(ee);
			for (AttributeElement attr : attrs) {
				resultMap.put(attr.getName(), attr.getDescription());
			}
		}
	}

	 /**
	  * Runs the same id and class search on the current document's own AST. It does nothing when
	  * that AST is not an HTML root.
	  */
	 protected void processScriptAttrResults(Set<HTMLElementNode> elements) {
		 IParseRootNode rootNode = getDocument().getAST();
		if (rootNode instanceof HTMLParseRootNode) {
			HTMLParseRootNode htmlRootNode = (HTMLParseRootNode) rootNode;
			for (String id : domProperties.getIds()) {
				GetElementByIdInferrer inferrer = new GetElementByIdInferrer(id);
				inferrer.visit(htmlRootNode);
				elements.addAll(inferrer.getElements());
			}
			for (String domCls : domProperties.getClasses()) {
				GetElementsByClassNameInferrer inferrer = new GetElementsByClassNameInferrer(domCls);
				inferrer.visit(rootNode);
				elements.addAll(inferrer.getElements());
			}
			return;
		}
	}

	/**
	 * Fills the map with the names and descriptions of all indexed attributes,
	 * skipping those whose name starts with "_DC_".
	 */
	protected List<AttributeElement> initAttrs(HTMLIndexQueryHelper queryHelper, Map<String, String> allAttrs) {
		List<AttributeElement> attrs = queryHelper.getAttributes();
		for (AttributeElement attr : attrs) {
			if (attr.getName().startsWith("_DC_")) {
				continue;
			}
			allAttrs.put(attr.getName(), attr.getDescription());
		}
		return attrs;
	}

	@Override
	public void setDomProperties(DomProperties domProperties) {
		this.domProperties = domProperties;
	}

	/**
	 * A prefix starting with "#" is taken as an id, any other as a tag name.
	 */
	@Override
	public void setPrefix(String prefix) {
		// A blank prefix clears the context, so the full attribute list is proposed.
		if (StringUtil.isBlank(prefix)) {
			domProperties = null;
		} else {
			domProperties = new DomProperties();
			// The id is stored with its leading "#"; for example, "#main" is added as the id
			// "#main".
			if (prefix.startsWith("#")) {
				domProperties.addId(prefix);
			} else {
				domProperties.addTag(prefix);
			}
		}
	}
}

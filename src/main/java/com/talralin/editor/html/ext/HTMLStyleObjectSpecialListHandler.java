/*
 * Offers CSS value completions for a JavaScript style property access such as
 * element.style.fontSize. The JS node given through setCurrentNode is resolved to its enclosing
 * get-property node. The property name on the right-hand side is then converted to the CSS
 * property name. That property's values, and those of any sub-properties, are looked up in the CSS
 * index and added as high-relevance proposals. The activation character and auto-activation flag
 * from the other setters decide whether an automatic popup goes ahead.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.css.contentassist.CSSIndexQueryHelper;
import com.talralin.editor.css.contentassist.model.PropertyElement;
import com.talralin.editor.css.contentassist.model.ValueElement;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.htmlext.IJSActivationCharAware;
import com.talralin.editor.js.htmlext.IJSCurrentNodeAware;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.core.utils.RegularUtils;
import com.prirovio.language.Completion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class HTMLStyleObjectSpecialListHandler extends CommonSpecialListHandler
		implements IJSCurrentNodeAware, IJSActivationCharAware {

	/**
	 * Stays null until setCurrentNode is called, and while it is null no proposals are added.
	 */
	private JSNode currentNode = null;

	private char activationChar;

	private boolean autoActivated;

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,
			boolean isHTML) {
		if (currentNode != null) {
			JSGetPropertyNode getNode = ParseUtil.getGetPropertyNode(currentNode,
					currentNode.getContainingStatementNode());
			// The direct lookup can miss the node, so a visit over the AST of the containing
			// statement is tried before giving up.
			if (getNode == null) {
				getNode = ParseUtil.getGetPropertyNodeByVisitAst(currentNode,
						currentNode.getContainingStatementNode());
			}
			if (getNode == null)
				return;
			IParseNode parseNode = getNode.getRightHandSide();
			if (parseNode == null)
				return;
			String jsCssProp = (parseNode.getText());
			// Only automatic popups are checked: checkNeedReContentAssist judges the property text
			// and typed character, while manual invocation always continues.
			if (autoActivated && !checkNeedReContentAssist(jsCssProp, activationChar)) {
				return;
			}
			// JS style property names are camel case; convert to the CSS hyphenated form
			String cssProp = RegularUtils.matchHumpName(jsCssProp);
			CSSIndexQueryHelper queryHelper = CSSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
			PropertyElement prop = queryHelper.getProperty(cssProp);
			// If the plain name is not indexed, the lookup is retried with a leading hyphen, for
			// names indexed only in that form.
			if (prop == null) {
				prop = queryHelper.getProperty("-" + cssProp);
			}
			if (prop != null) {
				addAllProposals(repalceRange, result, prop, isHTML);

				// Sub-properties are queried only when the property lists subs, and the query
				// result is checked again because it can still be empty.
				if (CollectionsUtil.isEmpty(prop.getSubs()))
					return;

				List<PropertyElement> subPropertys = queryHelper.getSubProperties(prop);

				if (CollectionsUtil.isEmpty(subPropertys))
					return;

				for (PropertyElement subProperty : subPropertys) {
					if (subProperty == null) {
						continue;
					}
					addAllProposals(repalceRange, result, subProperty, isHTML);
				}
			}
		}
	}

	/**
	 * Maps each value name, with double quotes stripped, to its description, so a value named
	 * "\"none\"" is proposed as none. Blank names are skipped, and when two names collide after
	 * stripping the later description wins.
	 */
	private void addAllProposals(IRange repalceRange, Set<ICompletionProposal> result, PropertyElement subProperty, boolean isHTML) {
		List<ValueElement> subsValues = subProperty.getValues();
		Map<String, String> subsValueResults = new HashMap<>();
		if (subsValues != null && !subsValues.isEmpty()) {
			for (ValueElement val : subsValues) {
				if (StringUtil.isEmpty(val.getName())) {
					continue;
				}
				subsValueResults.put(val.getName().replace("\"",""), val.getDescription());
			}
		}
		addProposals(repalceRange, result, subsValueResults, Completion.Type.ATTRIBUTE, Completion.RELEVANCE_HIGH, isHTML);
	}

	@Override
	public void setCurrentNode(JSNode jsnode) {
		// Replaces the node used by the next proposal computation; passing null turns proposals
		// off.
		this.currentNode = jsnode;
	}

	@Override
	public void setActivationChar(char activationChar) {
		this.activationChar = activationChar;
	}

	@Override
	public void setAutoActivated(boolean autoActivated) {
		// Only when this is true does the activation character gate proposals.
		this.autoActivated = autoActivated;
	}

}

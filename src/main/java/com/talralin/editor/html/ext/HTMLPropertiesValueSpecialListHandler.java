/*
 * Completes values for a DOM element property or attribute read in JavaScript, such as el.type or
 * el.getAttribute("type"). Callers set the current JS node, the DOM properties (ids, classes and
 * tags known for the element) and the activation data before doComputeSpecialProposals runs. The
 * property name is taken from the get-property node. Ids and classes are turned into tag names by
 * running inferrers over HTML ASTs, and each tag's values for that attribute are collected. If
 * that yields nothing, every indexed attribute with the name contributes, with its owning tag
 * shown in the description.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ValueElement;
import com.talralin.editor.html.ext.inferrer.HTMLElementClassInferrer;
import com.talralin.editor.html.ext.inferrer.HTMLElementIDInferrer;
import com.talralin.editor.html.parsing.HTMLParseRootNode;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.htmlext.DomProperties;
import com.talralin.editor.js.htmlext.IHTMLDomPropertiesAware;
import com.talralin.editor.js.htmlext.IJSActivationCharAware;
import com.talralin.editor.js.htmlext.IJSCurrentNodeAware;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class HTMLPropertiesValueSpecialListHandler extends CommonSpecialListHandler
		implements IJSCurrentNodeAware, IHTMLDomPropertiesAware, IJSActivationCharAware
{
	/**
	 * Set through the Aware interfaces before computing, and kept until set again.
	 */
	private JSNode currentNode = null;
	private DomProperties domProperties = null;
	private char activationChar;
	private boolean autoActivated;

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result,
			boolean isHTML)
	{
		// Without a current node no proposals are added.
		if (currentNode != null)
		{
			JSGetPropertyNode getNode = ParseUtil.getGetPropertyNode(currentNode, currentNode
					.getContainingStatementNode());
			if(getNode==null){
				//同级节点查询失败换个方式再试一次
				getNode = ParseUtil.getGetPropertyNodeByVisitAst(currentNode, currentNode.getContainingStatementNode());
			}
			if (getNode != null)
			{
				IParseNode rhs = getNode.getRightHandSide();
				// A call means a method-call form; only getAttribute with a string literal as its
				// first argument is completed.
				if (getNode.getParent() instanceof JSInvokeNode)
				{
					JSInvokeNode ivkNode = (JSInvokeNode) getNode.getParent();
					if (rhs != null)
					{
						String property = rhs.getText();
						if ("getAttribute".equals(property))
						{
							IParseNode arguNodes = ivkNode.getArguments();
							JSArgumentsNode arguNode = (JSArgumentsNode) arguNodes;
							// A call with no arguments yields nothing.
							if (arguNode == null || !arguNode.hasChildren())
							{
								return;
							}
							IParseNode child = arguNode.getChild(0);
							if (child instanceof JSStringNode)
							{
								JSStringNode strNode = (JSStringNode) child;
								addPropertiesValue(replaceRange, result, strNode.getString(), isHTML);
							}
						}
					}
				}
				else
				{
					// A plain property access such as el.type uses the property name itself.
					if (rhs != null)
					{
						String property = rhs.getText();
						addPropertiesValue(replaceRange, result, property, isHTML);
					}
				}
			}
		}
	}

	private void addPropertiesValue(IRange replaceRange, Set<ICompletionProposal> result, String property,
			boolean isHTML)
	{
		// When completion was auto-activated, checkNeedReContentAssist can suppress proposals for
		// this property and activation character.
		if (autoActivated)
		{
			if (!checkNeedReContentAssist(property, activationChar))
			{
				return;
			}
		}
		// Keyed by value name, so a value offered by several tags appears once, with the last
		// description put.
		Map<String, String> values = new HashMap<String, String>();
		HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		// Ids and classes are resolved to tags before processTags adds explicit tags and queries
		// them. Without DOM properties, the fallback below runs.
		if (this.domProperties != null)
		{
			Set<String> tags = new HashSet<String>();
			processIds(queryHelper, tags);
			processClasses(queryHelper, tags);
			processTags(values, tags, property, queryHelper);
		}
		// The fallback also runs when the collected tags have no matching values.
		if (values.isEmpty())
		{
			List<AttributeElement> attrs = queryHelper.getAttribute(property);
			if (!CollectionsUtil.isEmpty(attrs))
			{
				for (AttributeElement attrElement : attrs)
				{
					if (attrElement != null)
					{
						List<ValueElement> valueRanges = attrElement.getValues();
						for (ValueElement value : valueRanges)
						{
							String ownTag = "";
							if (StringUtil.isNotEmpty(attrElement.getElement()))
							{
								// The owning tag is shown escaped and bold, followed by a line
								// break before the value description.
								ownTag = StringUtil.toBolder("&lt;" + attrElement.getElement() + "&gt;") + "<br />";
							}
							values.put(value.getName(), ownTag + value.getDescription());
						}
					}
				}
			}
		}
		addProposals(replaceRange, result, values, Completion.Type.ATTRIBUTE, Completion.RELEVANCE_HIGH, isHTML);
	}

	protected void processIds(HTMLIndexQueryHelper queryHelper, Set<String> tags)
	{
		// An HTML document uses its own AST, and a JavaScript document uses the HTML files that
		// reference it. Any other document adds no tags.
		List<HTMLParseRootNode> rootNodes = new ArrayList<HTMLParseRootNode>();
		if (!this.domProperties.getIds().isEmpty())
		{
			if (getDocument().isHTML())
			{
				IParseRootNode rootNode = getDocument().getAST();
				if (rootNode instanceof HTMLParseRootNode)
				{
					rootNodes.add((HTMLParseRootNode) rootNode);
				}
			}
			else if (getDocument().isJavascript())
			{
				rootNodes.addAll(getHTMLRootNodesByReference(getDocument(), queryHelper));
			}
			for (HTMLParseRootNode rootNode : rootNodes)
			{
				// A fresh inferrer runs for each id on each root, and all tags found are merged.
				for (String id : this.domProperties.getIds())
				{
					HTMLElementIDInferrer inferrer = new HTMLElementIDInferrer(id);
					inferrer.visit(rootNode);
					tags.addAll(inferrer.getTags());
				}
			}
		}
	}

	protected void processClasses(HTMLIndexQueryHelper queryHelper, Set<String> tags)
	{
		List<HTMLParseRootNode> rootNodes = new ArrayList<HTMLParseRootNode>();
		if (!this.domProperties.getClasses().isEmpty())
		{
			if (getDocument().isHTML())
			{
				IParseRootNode rootNode = getDocument().getAST();
				if (rootNode instanceof HTMLParseRootNode)
				{
					rootNodes.add((HTMLParseRootNode) rootNode);
				}
			}
			else if (getDocument().isJavascript())
			{
				rootNodes.addAll(getHTMLRootNodesByReference(getDocument(), queryHelper));
			}
			for (HTMLParseRootNode rootNode : rootNodes)
			{
				// Each class on each root gets a new inferrer in the same way as ids.
				for (String cls : this.domProperties.getClasses())
				{
					HTMLElementClassInferrer inferrer = new HTMLElementClassInferrer(cls);
					inferrer.visit(rootNode);
					tags.addAll(inferrer.getTags());
				}
			}
		}
	}

	protected void processTags(Map<String, String> values, Set<String> tags, String property,
			HTMLIndexQueryHelper queryHelper)
	{
		if (!this.domProperties.getTags().isEmpty())
		{
			tags.addAll(this.domProperties.getTags());
		}
		// Tags with no attribute of that name contribute nothing.
		for (String tag : tags)
		{
			AttributeElement attr = queryHelper.getAttribute(tag, property);
			if (attr != null)
			{
				List<ValueElement> vals = attr.getValues();
				for (ValueElement val : vals)
				{
					values.put(val.getName(), val.getDescription());
				}
			}
		}
	}

	@Override
	public void setCurrentNode(JSNode jsnode)
	{
		this.currentNode = jsnode;

	}

	@Override
	public void setDomProperties(DomProperties domProperties)
	{
		this.domProperties = domProperties;
	}

	@Override
	public void setActivationChar(char activationChar)
	{
		this.activationChar = activationChar;
	}

	@Override
	public void setAutoActivated(boolean autoActivated)
	{
		this.autoActivated = autoActivated;
	}
}

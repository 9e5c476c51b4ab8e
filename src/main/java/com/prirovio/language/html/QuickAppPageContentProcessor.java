/*
 * Provides template-side content assist for QuickApp page documents. It is active only when the
 * project has the "QuickApp" nature and the document scope is "source.ux.html". matches first
 * defers to the inherited region lookup and falls back to the template partitioner.
 * registerGlobalSymbol copies the page's methods, data, computed attributes and properties into a
 * JS scope, while addForBlockVars and getParamValue make for-loop variables resolvable.
 * hasAttrubute recognises attributes by indexed event names, and getComponents collects names from
 * top-level import elements by reparsing the whole document on each call.
 */
package com.prirovio.language.html;

import beaver.Symbol;

import com.talralin.core.IMap;
import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.editor.html.parsing.HTMLParseState;
import com.talralin.editor.html.parsing.HTMLParser;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSArrayNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParametersNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.js.JSVueForNode;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class QuickAppPageContentProcessor extends AbstractNestedContentProcessor implements INestedContentProcessor
{
	/**
	 * TemplateMatch
	 */
	@Override
	public ITypedRegion matches(Project project, IDocument document, Options option)
	{
		// Outside a QuickApp .ux page no region is claimed, so the method returns null.
		if (isEnableProcess())
		{

			ITypedRegion region = super.matches(project, document, option);
			if (region == null)
			{
				try
				{
					// Fallback: when the inherited lookup finds nothing, the template partitioner
					// is asked for the partition at the caret offset. A BadLocationException is
					// printed and region stays null.
					region = getPartitionWithTemplatePartitioner(document, option.offset);
				}
				catch (BadLocationException e)
				{
					e.printStackTrace();
				}
			}
			return region;
		}
		return null;
	}
	
	/**
	 * 注册全局变量
	 * 
	 * @param globalScope
	 * @param vue
	 */
	@Override
	protected void registerGlobalSymbol(JSScope globalScope, VueInstance vue)
	{
		// The four maps are added in this order: methods (fetched with getMethods(true)), data,
		// computed attributes, properties. If a name occurs in more than one map, what the scope
		// keeps depends on addSymbol.
		for (Map.Entry<String, JSNode> entry : vue.getMethods(true).entrySet())
		{
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, JSNode> entry : vue.getDatas().entrySet())
		{
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, JSNode> entry : vue.getComputeAttrs().entrySet())
		{
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, JSNode> entry : vue.getProperties().entrySet())
		{
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
	}
	
	@Override
	public ICompletionProposal[] computeCompletions(Project project, IDocument document, ITypedRegion region, Options option)
	{
		
		return super.computeCompletions(project, document, region, option);
	}

	@Override
	protected JSNode getParamValue(VuePage page, JSObjectNode dataObjectNode, JSNode var)
	{
		// Only a variable declared in the parameter list of a for node gets a value. With two
		// parameters, only the last one is resolved. Example: params (idx, item) give null for
		// idx, while item gets the first element of the list's array value.
		if (var.getParent() instanceof JSParametersNode)
		{
			JSParametersNode params = (JSParametersNode)var.getParent();
			if (params.getChildCount() == 2 && params.getLastChild() != var) return null;
			if (params.getParent() instanceof JSVueForNode)
			{
				final JSVueForNode forNode = (JSVueForNode)params.getParent();
				if (forNode.getList() != null)
				{
					// getValueNode resolves the loop's list expression against the page data
					// object. Only an array value with at least one element yields a result, and
					// its first element is returned as the item's value.
					JSNode valueNode = getValueNode(forNode.getList(), dataObjectNode, null, page);
					if (valueNode instanceof JSArrayNode)
					{
						JSArrayNode arrNode = (JSArrayNode)valueNode;
						if (arrNode.hasChildren()) return (JSNode) arrNode.getFirstChild();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 快应用for块的变量样例如下：for="item, idx in list"，或者for="list" for中会声明 $idx和$item变量
	 * 
	 * <template block="page"> <block for="list"> </block> </template>
	 */
	@Override
	protected void addForBlockVars(Map<String, JSNode> datas, List<JSVueForNode> forNodes)
	{
		// The first pass registers the parameters the for nodes already declare, before any
		// defaults exist. Because put only happens for absent keys, these explicit names keep
		// precedence over later entries with the same text.
		for (JSVueForNode node : forNodes)
		{
			if (node != null && node.getParams() != null)
			{
				for (IParseNode param : node.getParams())
				{
					if (!datas.containsKey(param.getText()))
					{
						datas.put(param.getText(), (JSNode) param);
					}
				}
			}
		}
		// The second pass adds defaults and changes the for nodes in place. One parameter a
		// becomes (a, $item), and no parameters become ($idx, $item). A repeated call then finds
		// two children and adds nothing more.
		for (JSVueForNode node : forNodes)
		{
			if (node != null)
			{
				if (node.getParams() != null)
				{
					if (node.getParams().getChildCount() == 1)
					{
						node.getParams().addChild(new JSIdentifierNode(new Symbol("$item")));
					}
				}
				else
				{
					JSParametersNode params = new JSParametersNode();
					params.addChild(new JSIdentifierNode(new Symbol("$idx")));
					params.addChild(new JSIdentifierNode(new Symbol("$item")));
					node.setParams(params);
				}
				for (IParseNode param : node.getParams())
				{
					if (!datas.containsKey(param.getText()))
					{
						datas.put(param.getText(), (JSNode) param);
					}
				}
			}
		}
	}

	@Override
	protected String getForDirectiveName()
	{
		// QuickApp templates write their loop attribute as "for", for example for="list".
		return "for";
	}

	@Override
	public boolean hasAttrubute(String elementName, String attributeName, IRange activeRange)
	{
		if (isEnableProcess())
		{
			// A new index helper is built on every call and its event names are mapped into a set.
			// The attribute name is lower-cased before the lookup, so "onClick" matches an indexed
			// "onclick".
			HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
			List<EventElement> events = queryHelper.getEvents();
			final Set<String> fgEventsMap = new HashSet<String>(CollectionsUtil.map(events, new IMap<EventElement, String>()
			{
				@Override
				public String map(EventElement item)
				{
					return item.getName();
				}
			}));

			return fgEventsMap.contains(attributeName.toLowerCase());
		}
		return false;
	}
	
	
	@Override
	public ICompletionProposal[] computeAttrubuteValues(Project project, IDocument document, IRange activeRange, String elementName, String attributeName, Options option)
	{
		return super.computeAttrubuteValues(project, document, activeRange, elementName, attributeName, option);
	}
	
	@Override
	public boolean supportComponents()
	{
		// Component support follows the same nature-and-scope gate as matching.
		return isEnableProcess();
	}

	/**
	 * Both conditions are required: the QuickApp nature and the exact scope "source.ux.html".
	 */
	private boolean isEnableProcess()
	{
		// QuickApp 项目
		if (getProject().hasNature("QuickApp") && "source.ux.html".equals(getDocument().getScope())) return true;
		return false;
	}
	
	@Override
	public Set<String> getComponents()
	{
		Set<String> importComps = new HashSet<String>();
		try
		{
			// The current document text is parsed with nested-language parsing switched off. Only
			// direct children of the root are inspected, so an import nested inside another
			// element is not seen. Example: <import name="my-comp"> adds "my-comp", and a blank or
			// missing name is skipped.
			HTMLParser htmlparser = new HTMLParser();
			HTMLParseState htmlstate = new HTMLParseState(getDocument().get());
			htmlstate.setParseNestedLanguage(false);

			IParseRootNode htmlroot = htmlparser.parse(htmlstate).getRootNode();
			for (IParseNode child : htmlroot)
			{
				if (child instanceof HTMLElementNode)
				{
					HTMLElementNode el = (HTMLElementNode) child;
					if ("import".equals(el.getName()))
					{
						String compName = el.getAttributeValue("name");
						if (StringUtil.isNotBlank(compName))
						{
							importComps.add(compName);
						}
					}
				}	
			}
			return importComps;
		}catch (Exception e)
		{
			// A parse failure is printed and the names gathered up to that point are returned,
			// which may be an empty set.
			e.printStackTrace();
		}
		return importComps;
	}
}

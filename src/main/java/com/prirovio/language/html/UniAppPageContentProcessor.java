/*
 * Provides template content assist for UniApp pages. It is enabled only with the "UniApp" nature
 * and a scope of "source.nml" or "source.vue.html". Matching and global-symbol registration follow
 * the same flow as the QuickApp processor: inherited region lookup, then the template partitioner,
 * with methods, data, computed attributes and properties copied into the scope. The document scope
 * chooses the loop directive name and how attributes are recognised. getComponents reparses the
 * document for top-level import names.
 */
package com.prirovio.language.html;

import com.talralin.core.IMap;
import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.editor.html.parsing.HTMLParseState;
import com.talralin.editor.html.parsing.HTMLParser;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Options;
import com.prirovio.language.Project;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class UniAppPageContentProcessor extends AbstractNestedContentProcessor implements INestedContentProcessor
{
	
	/**
	 * TemplateMatch
	 */
	@Override
	public ITypedRegion matches(Project project, IDocument document, Options option)
	{
		// When the nature or scope does not match, no region is claimed and null is returned.
		if (isEnableProcess())
		{
			ITypedRegion region = super.matches(project, document, option);
			if (region == null)
			{
				try
				{
					// Fallback: the template partitioner supplies the region at the caret offset
					// when the inherited lookup finds none. A BadLocationException is printed and
					// region stays null.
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
	 * Requires the UniApp nature together with either "source.nml" or "source.vue.html". Any other
	 * scope disables matching, attribute handling and component support.
	 */
	protected boolean isEnableProcess()
	{
		// uniapp 项目
		if (getProject().hasNature("UniApp") 
				&& ("source.nml".equals(getDocument().getScope())
						|| "source.vue.html".equals(getDocument().getScope()))) return true;
		return false;
	}
	
	@Override
	public ICompletionProposal[] computeCompletions(Project project, IDocument document, ITypedRegion region, Options option)
	{
		return super.computeCompletions(project, document, region, option);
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
		// Symbols are added in this order: methods, data, computed attributes, properties. What
		// happens when one name repeats across the maps depends on addSymbol.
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
	protected String getForDirectiveName()
	{
		// Example: a "source.vue.html" page uses "v-for" and a "source.nml" page uses "for". Any
		// other scope defers to the inherited name.
		if ("source.vue.html".equals(getDocument().getScope()))
		{
			return "v-for";
		}
		else if("source.nml".equals(getDocument().getScope()))
		{
			return "for";
		}
		return super.getForDirectiveName();
	}

	@Override
	public boolean hasAttrubute(String elementName, String attributeName, IRange activeRange)
	{
		if (isEnableProcess())
		{
			if ("source.vue.html".equals(getDocument().getScope()))
			{
				// In Vue scope only the prefix decides, and the check is case-sensitive. Example:
				// ":value", "@tap" and "v-if" give true, while "class" gives false. The event
				// index is not consulted here.
				if(attributeName.startsWith("v-") || attributeName.startsWith(":") || attributeName.startsWith("@"))
				{
					return true;
				}
				return false;
			}
			else
			{
				// In "source.nml" scope a new index helper is built and the lower-cased attribute
				// name is looked up among the indexed event names.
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
		return isEnableProcess();
	}
	

	@Override
	public Set<String> getComponents()
	{
		Set<String> importComps = new HashSet<String>();
		try
		{
			// The document is parsed without nested languages and only root-level import elements
			// count. A blank name attribute is skipped.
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
			// On failure the exception is printed and whatever names were collected are returned.
			e.printStackTrace();
		}
		return importComps;
	}
}

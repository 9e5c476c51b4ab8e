package com.prirovio.language.html;

import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSArrayNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParametersNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.JSContentProcessor;
import com.prirovio.language.js.JSVueForNode;
import com.prirovio.language.js.strategy.AddKeywordStrategy;
import com.prirovio.language.js.strategy.AddPropertyStrategy;
import com.prirovio.language.js.strategy.AddSymbolInScopeStrategy;
import com.prirovio.language.js.strategy.IStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Base class for completing expressions embedded in page templates ({{…}} and bound attribute
 * values), handled as JS: the page instance's data, computed, props, methods and loop variables are
 * the expressions' global symbols.
 */
public abstract class AbstractNestedContentProcessor extends JSContentProcessor implements INestedContentProcessor
{
	@Override
	public void init(Project project, TextDocument doc)
	{
		init(doc, project);
	}

	/**
	 * The __html_template partition at option.offset; null when not in a template.
	 */
	@Override
	public ITypedRegion matches(Project project, IDocument document, Options option)
	{
		try
		{
			ITypedRegion region = document.getPartition(option.offset);
			return "__html_template".equals(region.getType()) ? region : null; //$NON-NLS-1$
		}
		catch (BadLocationException e)
		{
			return null;
		}
	}

	/**
	 * Completion of an expression in {{…}}.
	 */
	@Override
	public ICompletionProposal[] computeCompletions(Project project, IDocument document, ITypedRegion region,
			Options option)
	{
		int start = region.getOffset() + 2;
		int end = region.getOffset() + region.getLength();
		String text = document.get().substring(start, end);
		if (text.endsWith("}}")) //$NON-NLS-1$
		{
			text = text.substring(0, text.length() - 2);
		}
		return computeExpression(text, start, option);
	}

	/**
	 * Completion of an expression in a bound attribute value (activeRange is the value inside the
	 * quotes).
	 */
	@Override
	public ICompletionProposal[] computeAttrubuteValues(Project project, IDocument document, IRange activeRange,
			String elementName, String attributeName, Options option)
	{
		int start = activeRange.getStartingOffset();
		return computeExpression(document.get().substring(start, start + activeRange.getLength()), start, option);
	}

	private ICompletionProposal[] computeExpression(String expr, int start, Options option)
	{
		int offset = option.offset;
		com.prirovio.language.js.LocationInfo location = getTemplateLocation(expr, offset, start);
		if (location == null || location.ast == null)
		{
			return new ICompletionProposal[0];
		}
		VuePage page = VuePage.parse(getProject(), getDocument());
		if (page == null)
		{
			return new ICompletionProposal[0];
		}
		VueInstance vue = page.getVueInstance(offset);
		JSScope globals = location.ast.getGlobals();
		globals.setRange(new Range(0, getDocument().length()));
		registerGlobalSymbol(globals, vue);
		Map<String, JSNode> vars = new HashMap<String, JSNode>();
		addForBlockVars(vars, page.getForBlockNodes(getForDirectiveName(), offset));
		JSObjectNode data = getDataObject(vue);
		for (Map.Entry<String, JSNode> var : vars.entrySet())
		{
			JSNode value = getParamValue(page, data, var.getValue());
			globals.addSymbol(var.getKey(), (value != null) ? value : var.getValue());
		}
		location.activeChar = option.activeChar;
		location.autoActivated = option.autoActivated;
		location.context = "Vue"; //$NON-NLS-1$
		List<IStrategy> strategies = new ArrayList<IStrategy>();
		switch (location.type)
		{
			case IN_PROPERTY_NAME:
				strategies.add(new AddPropertyStrategy());
				break;
			case IN_GLOBAL:
			case IN_VARIABLE_NAME:
			case IN_ASSIGN_VALUE:
			case IN_ARGUS_VALUE:
			case UNKNOWN:
				strategies.add(new AddSymbolInScopeStrategy(true));
				strategies.add(new AddKeywordStrategy());
				break;
			default:
				break;
		}
		Set<ICompletionProposal> result = new HashSet<ICompletionProposal>();
		JSIndexQueryHelper indexHelper = createQueryHelper();
		for (IStrategy strategy : strategies)
		{
			strategy.init(option, getDocument(), getProject());
			strategy.setIndexHelper(indexHelper);
			result.addAll(strategy.compute(location, offset));
		}
		if (location.range != null && location.range.getStartingOffset() <= offset)
		{
			option.prefix = getDocument().get(location.range.getStartingOffset(), offset - location.range.getStartingOffset());
		}
		return result.toArray(new ICompletionProposal[0]);
	}

	/**
	 * The instance data's object literal; null when there is none.
	 */
	private static JSObjectNode getDataObject(VueInstance vue)
	{
		for (String name : vue.getDatas().keySet())
		{
			IParseNode node = vue.getDataNode(name);
			if (node != null && node.getParent() != null && node.getParent().getParent() instanceof JSObjectNode)
			{
				return (JSObjectNode) node.getParent().getParent();
			}
		}
		return null;
	}

	/**
	 * Name of the attribute that declares a loop.
	 */
	protected String getForDirectiveName()
	{
		return "v-for"; //$NON-NLS-1$
	}

	/**
	 * Registers the instance's data, computed, props and methods as global symbols.
	 */
	protected void registerGlobalSymbol(JSScope globalScope, VueInstance vue)
	{
		List<Map<String, JSNode>> symbols = new ArrayList<Map<String, JSNode>>();
		symbols.add(vue.getDatas());
		symbols.add(vue.getComputeAttrs());
		symbols.add(vue.getProperties());
		symbols.add(vue.getMethods());
		for (Map<String, JSNode> map : symbols)
		{
			for (Map.Entry<String, JSNode> entry : map.entrySet())
			{
				globalScope.addSymbol(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Value node of loop variable var: in item in list and (item, index) in list, item takes the
	 * list's first element.
	 */
	protected JSNode getParamValue(VuePage page, JSObjectNode dataObjectNode, JSNode var)
	{
		if (var.getParent() instanceof JSParametersNode && var.getParent().getFirstChild() == var
				&& var.getParent().getParent() instanceof JSVueForNode)
		{
			JSVueForNode forNode = (JSVueForNode) var.getParent().getParent();
			JSNode list = (forNode.getList() == null) ? null : getValueNode(forNode.getList(), dataObjectNode, null, page);
			if (list instanceof JSArrayNode && list.hasChildren())
			{
				return (JSNode) list.getFirstChild();
			}
		}
		return null;
	}

	/**
	 * The value node in data for expression list (an identifier or property chain); null when there
	 * is none.
	 */
	protected JSNode getValueNode(JSNode list, JSObjectNode dataObjectNode, Map<String, JSNode> vars, VuePage page)
	{
		if (dataObjectNode == null)
		{
			return null;
		}
		if (list instanceof JSIdentifierNode)
		{
			return dataObjectNode.getProperties().get(list.getText());
		}
		if (list instanceof JSGetPropertyNode)
		{
			JSNode owner = getValueNode((JSNode) list.getFirstChild(), dataObjectNode, vars, page);
			if (owner instanceof JSObjectNode)
			{
				return ((JSObjectNode) owner).getProperties().get(list.getLastChild().getText());
			}
		}
		return null;
	}

	/**
	 * Adds the variables declared by loop blocks to datas (inner variables of the same name win).
	 */
	protected void addForBlockVars(Map<String, JSNode> datas, List<JSVueForNode> forNodes)
	{
		for (JSVueForNode node : forNodes)
		{
			if (node != null && node.getParams() != null)
			{
				for (IParseNode param : node.getParams())
				{
					datas.putIfAbsent(param.getText(), (JSNode) param);
				}
			}
		}
	}

	protected com.prirovio.language.js.LocationInfo getTemplateLocation(String expr, int offset, int startingOffset)
	{
		return VuePage.parseTemplateExpr(expr, offset, startingOffset);
	}

	/**
	 * The {{…}} region containing offset (braces included); null when not in one.
	 */
	public static ITypedRegion getPartitionWithTemplatePartitioner(IDocument document, int offset)
			throws BadLocationException
	{
		String text = document.get();
		int open = text.lastIndexOf("{{", offset - 1); //$NON-NLS-1$
		if (open < 0 || text.lastIndexOf("}}", offset - 2) > open) //$NON-NLS-1$
		{
			return null;
		}
		int close = text.indexOf("}}", open + 2); //$NON-NLS-1$
		if (close < 0 || close + 2 < offset)
		{
			return null;
		}
		return new TypedRegion(open, close + 2 - open, "__html_template"); //$NON-NLS-1$
	}
}

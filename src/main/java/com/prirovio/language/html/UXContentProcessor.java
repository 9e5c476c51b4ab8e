/*
 * Extends the HTML processor for .ux documents, supplying a JS processor with custom event
 * completion and a plain CSS processor. The anonymous JS processor's computeEvents finds the caret
 * location in the JS AST and refines unknown or global locations from the lexemes. It then picks
 * completion strategies for the location type and merges their proposals through one shared index
 * helper. Each getJSContentProcessor or getCSSContentProcessor call builds a new instance.
 */
package com.prirovio.language.html;

import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.LocationType;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.prirovio.language.Options;
import com.prirovio.language.css.CSSContentProcessor;
import com.prirovio.language.js.JSContentProcessor;
import com.prirovio.language.js.strategy.AddCoreLibraryStrategy;
import com.prirovio.language.js.strategy.AddExportFuncStrategy;
import com.prirovio.language.js.strategy.AddObjectLiteralPropertyStrategy;
import com.prirovio.language.js.strategy.AddProjectLibraryStrategy;
import com.prirovio.language.js.strategy.AddPropertyStrategy;
import com.prirovio.language.js.strategy.AddStringValueStrategy;
import com.prirovio.language.js.strategy.AddSymbolInScopeStrategy;
import com.prirovio.language.js.strategy.AddThisPropertyStrategy;
import com.prirovio.language.js.strategy.IStrategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class UXContentProcessor extends HTMLContentProcessor
{
	
	public static JSContentProcessor newJSContentProcessor()
	{
		/* 内部匿名类 override 两个方法，其他地方用的还是 JSContentProcessor中的code */ 
		JSContentProcessor jsContentProcessor = new JSContentProcessor()
		{
			@Override
			protected JSIndexQueryHelper createQueryHelper()
			{
				// The index helper is obtained from the project for the current document.
				return getProject().getJSIndexQueryHelper(getDocument());
			}
			@Override
			public ICompletionProposal[] computeEvents(Options option)
			{
				// Auto-activation with a character that is not valid returns null, but an explicit
				// request always continues. Example: autoActivated true with a bad char gives
				// null, while autoActivated false proceeds regardless.
				if (!isValidActivateChars(option.activeChar) && option.autoActivated)
				{
					return null;
				}
				Set<ICompletionProposal> result = new HashSet<ICompletionProposal>();
				int offset = option.offset;
				JSParseRootNode ast = getAst(getDocument(), option.range_start, option.range_length);

				// The location is looked up at offset - 1, the character just before the caret.
				com.prirovio.language.js.LocationInfo location = getLocation(ast, offset - 1);
				location.activeChar = option.activeChar;
				location.autoActivated = option.autoActivated;

				if (location.type == LocationType.UNKNOWN || location.type == LocationType.IN_GLOBAL)
				{
					// UNKNOWN and IN_GLOBAL results from the AST are re-derived from the lexemes,
					// and the refined type selects the strategies below.
					location = getLocationByLexeme(getDocument(), location, option);
				}

				List<IStrategy> strategies = new ArrayList<IStrategy>();
				switch (location.type)
				{
				case IN_ASSIGN_VALUE:
				case IN_ARGUS_VALUE:
				case IN_GLOBAL:
				case IN_VARIABLE_NAME:
					strategies.add(new AddExportFuncStrategy());
					break;
				case IN_STRING_VALUE:
					strategies.add(new AddStringValueStrategy());
					break;
				case IN_CONSTRUCTOR:
					// Constructor position offers core-library, project-library and in-scope
					// symbols, with the numeric arguments passed through as given.
					strategies.add(new AddCoreLibraryStrategy(4113));
					strategies.add(new AddProjectLibraryStrategy(4096));
					strategies.add(new AddSymbolInScopeStrategy());
					break;
				case IN_PROPERTY_NAME:
					strategies.add(new AddPropertyStrategy());
					// Property-name completion also sets the document's full-completions flag,
					// which stays set after this call.
					getDocument().setFullCompletions(true);
					break;
				case IN_OBJECT_LITERAL_PROPERTY:
					strategies.add(new AddObjectLiteralPropertyStrategy());
					break;
				case IN_THIS:
					strategies.add(new AddThisPropertyStrategy());
					break;
				default:
					break;
				}

				// For QuickApp projects the context is forced after the strategies are chosen but
				// before they compute, so every strategy sees "Context".
				if(getProject().hasNature("QuickApp"))
				{
					location.context = "Context"; // Force location as context
				}

				// All strategies share one index helper and each is initialised before computing.
				// Proposals go into a HashSet, so equal proposals collapse and order is not kept.
				// A location type with no strategy yields an empty array, not null.
				if (!strategies.isEmpty())
				{
					JSIndexQueryHelper indexHelper = createQueryHelper();
					for (IStrategy strategy : strategies)
					{
						strategy.init(option, getDocument(), getProject());
						strategy.setIndexHelper(indexHelper);
						result.addAll(strategy.compute(location, offset));
					}
				}
				return result.toArray(new ICompletionProposal[0]);
			}
		};
		return jsContentProcessor;
	}

	/**
	 * Template attributes are never routed to the JS processor here.
	 */
	@Override
	protected boolean isJSAttribute(String elementName, String attributeName)
	{
		/* 模板内的属性一律不按 js 处理 */
		return false;
	}

	public static CSSContentProcessor newCSSContentProcessor()
	{
		return new CSSContentProcessor();
	}

	@Override
	public HTMLIndexQueryHelper createQueryHelper()
	{
		// A new index helper is created on every call.
		return HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
	}

	@Override
	protected JSContentProcessor getJSContentProcessor()
	{
		return newJSContentProcessor();
	}
	@Override
	protected CSSContentProcessor getCSSContentProcessor()
	{
		return newCSSContentProcessor();
	}
}

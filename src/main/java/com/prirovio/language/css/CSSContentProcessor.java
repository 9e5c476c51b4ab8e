package com.prirovio.language.css;

import com.talralin.build.util.AssistHelper;
import com.talralin.editor.common.contentassist.ILexemeProvider;
import com.talralin.editor.common.extensions.ISpecialListHandler;
import com.talralin.editor.common.extensions.ISpecialValueListLocationType;
import com.talralin.editor.common.extensions.SpecialValueLocationType;
import com.talralin.editor.css.contentassist.CSSIndexQueryHelper;
import com.talralin.editor.css.contentassist.Location;
import com.talralin.editor.css.contentassist.LocationType;
import com.talralin.editor.css.contentassist.model.ElementElement;
import com.talralin.editor.css.contentassist.model.PropertyElement;
import com.talralin.editor.css.contentassist.model.ValueElement;
import com.talralin.editor.css.parsing.CSSParser;
import com.talralin.editor.css.parsing.CSSTokenScanner;
import com.talralin.editor.css.parsing.lexer.CSSLexemeProvider;
import com.talralin.editor.css.parsing.lexer.CSSTokenType;
import com.talralin.editor.html.ext.URLSpecialListHandler;
import com.talralin.parsing.ParseState;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.Completion;
import com.prirovio.language.IDocumentProvider;
import com.prirovio.language.Options;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Point;

/**
 * CSS content completion, also the base class of the Less/Scss and Stylus processors. Lexemes
 * decide the location: outside rules, selectors (elements, the project's class names and ids,
 * pseudo-classes, at-rules); inside rules, property names or values (values from the metadata,
 * special lists for value types, file paths in url(, px conversions).
 */
public class CSSContentProcessor extends CommonContentProcessor
{
	/** Lexeme types that can be the word being typed */
	private static final Set<CSSTokenType> WORD_TYPES = EnumSet.of(CSSTokenType.IDENTIFIER, CSSTokenType.CLASS,
			CSSTokenType.ID, CSSTokenType.NUMBER, CSSTokenType.IMPORTANT, CSSTokenType.AT_RULE, CSSTokenType.IMPORT,
			CSSTokenType.MEDIA, CSSTokenType.PAGE, CSSTokenType.FONTFACE, CSSTokenType.KEYFRAMES, CSSTokenType.CHARSET);

	/** Range to process; the end is inclusive */
	protected IRange _activeRange;
	protected IRange _replaceRange;
	protected Lexeme<CSSTokenType> _currentLexeme;
	protected LocationType locationType;
	protected CSSIndexQueryHelper _queryHelper;
	protected boolean autoActivated;
	protected boolean showSnippetProposals;
	protected Options fOption;
	private boolean fNeedComputeLocationType = true;

	/**
	 * After computing, sets option.prefix to the text from the start of the replace range to the
	 * caret, and records the fragment type as the document's location type.
	 */
	@Override
	public ICompletionProposal[] computeCompletions(Options option)
	{
		AssistHelper.checkState();
		_queryHelper = CSSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		setOptions(option);
		autoActivated = option.autoActivated;
		_activeRange = new Range(option.range_start, option.range_start + option.range_length - 1);
		_replaceRange = null;
		List<ICompletionProposal> result = doComputeCompletionProposalsWithLexeme(option.offset, option.activeChar,
				getActiveASTNode(option.offset));
		if (_replaceRange != null)
		{
			int start = _replaceRange.getStartingOffset();
			option.prefix = getDocument().get(start, option.offset - start);
		}
		getDocument().addLocationType(getSnippetType());
		return result.toArray(new ICompletionProposal[result.size()]);
	}

	@Override
	protected IDocumentProvider getDocumentProvider()
	{
		return new CSSDocumentProvider();
	}

	@Override
	public List<HashMap<String, Object>> getFuncDetail(Options option)
	{
		return null;
	}

	public void setOptions(Options option)
	{
		fOption = option;
	}

	public IRange getReplaceRange()
	{
		return _replaceRange;
	}

	public void setNeedComputeLocationType(boolean needComputeLocationType)
	{
		fNeedComputeLocationType = needComputeLocationType;
	}

	/**
	 * When false (e.g. a style string in JS), the whole text is taken as declarations inside a
	 * rule.
	 */
	public boolean isNeedComputeLocationType()
	{
		return fNeedComputeLocationType;
	}

	public String getSnippetType()
	{
		if (locationType == null)
		{
			return null;
		}
		switch (locationType)
		{
			case OUTSIDE_RULE:
				return "CSS_OUTRULE"; //$NON-NLS-1$
			case INSIDE_PROPERTY:
				return "source.css"; //$NON-NLS-1$
			case INSIDE_VALUE:
				return "none"; //$NON-NLS-1$
			default:
				return null;
		}
	}

	/**
	 * Scans the whole document when there is no range to process; the range's end is inclusive.
	 */
	public ILexemeProvider<CSSTokenType> createLexemeProvider(IDocument document, int offset)
	{
		IRange range = _activeRange != null ? _activeRange : new Range(0, document.getLength() - 1);
		return new CSSLexemeProvider(document, range, new CSSTokenScanner());
	}

	public List<ICompletionProposal> doComputeCompletionProposalsWithLexeme(int offset, char activationChar,
			ILexemeProvider<CSSTokenType> lexemeProvider, IParseNode bodyNode)
	{
		if (lexemeProvider == null)
		{
			lexemeProvider = createLexemeProvider(getJFaceDocument(), offset);
		}
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		locationType = getLocationTypeByLexeme(offset, lexemeProvider);
		// A lexeme ending before the character in front of the caret (Stylus looks one character
		// back, "display |") is not being typed: nothing is, and the replace range is empty at the
		// caret.
		if (_currentLexeme != null && _currentLexeme.getEndingOffset() < offset - 1)
		{
			_currentLexeme = null;
			_replaceRange = new Range(offset, offset - 1);
		}
		switch (locationType)
		{
			case INSIDE_RULE:
			case UNKNOWN:
				addInsideRuleProposals(result, lexemeProvider, offset, activationChar, true);
				break;
			case IN_IMPORT_RULE:
				addImportCSSFiles(result, offset);
				break;
			case IN_MEDIA_RULE:
				addMediaKeyWords(result, offset);
				break;
			case OUTSIDE_RULE:
				addOutsideRuleProposals(result, lexemeProvider, offset);
				break;
			default:
				break;
		}
		return result;
	}

	public List<ICompletionProposal> doComputeCompletionProposalsWithLexeme(int offset, char activationChar,
			IParseNode bodyNode)
	{
		return doComputeCompletionProposalsWithLexeme(offset, activationChar, null, bodyNode);
	}

	/**
	 * Records the lexeme before the caret and the range of the word being typed (an empty range at
	 * the caret when there is none), then locates.
	 */
	public LocationType getLocationTypeByLexeme(int offset, ILexemeProvider<CSSTokenType> lexemeProvider)
	{
		_currentLexeme = lexemeProvider.getLexemeFromOffset(offset - 1);
		if (_currentLexeme != null && WORD_TYPES.contains(_currentLexeme.getType()))
		{
			_replaceRange = new Range(_currentLexeme.getStartingOffset(), offset - 1);
		}
		else
		{
			_replaceRange = new Range(offset, offset - 1);
		}
		return isNeedComputeLocationType() ? getCoarseLocationType(lexemeProvider, offset) : LocationType.INSIDE_RULE;
	}

	/**
	 * Looks back from the caret for the enclosing "{"; when there is none, looks at the start of
	 * the current statement (@import, @media or a selector). Inside the braces of @media,
	 * @keyframes and @supports is still outside rules; inside other braces is inside a rule.
	 */
	protected LocationType getCoarseLocationType(ILexemeProvider<CSSTokenType> lexemeProvider, int offset)
	{
		int depth = 0;
		Lexeme<CSSTokenType> statementFirst = null;
		boolean statementDone = false;
		for (int i = lexemeProvider.getLexemeFloorIndex(offset - 1); i >= 0; i--)
		{
			Lexeme<CSSTokenType> lexeme = lexemeProvider.getLexeme(i);
			CSSTokenType type = lexeme.getType();
			if (type == CSSTokenType.RCURLY)
			{
				depth++;
				statementDone = true;
			}
			else if (type == CSSTokenType.LCURLY)
			{
				if (depth == 0)
				{
					Lexeme<CSSTokenType> header = getStatementFirst(lexemeProvider, i - 1);
					if (header != null && (header.getType() == CSSTokenType.MEDIA
							|| header.getType() == CSSTokenType.KEYFRAMES || "@supports".equals(header.getText()))) //$NON-NLS-1$
					{
						break;
					}
					return LocationType.INSIDE_RULE;
				}
				depth--;
				statementDone = true;
			}
			else if (type == CSSTokenType.SEMICOLON)
			{
				statementDone = true;
			}
			else if (depth == 0 && !statementDone)
			{
				statementFirst = lexeme;
			}
		}
		if (statementFirst != null && statementFirst.getType() == CSSTokenType.IMPORT)
		{
			return LocationType.IN_IMPORT_RULE;
		}
		if (statementFirst != null && statementFirst.getType() == CSSTokenType.MEDIA)
		{
			return LocationType.IN_MEDIA_RULE;
		}
		return LocationType.OUTSIDE_RULE;
	}

	/**
	 * The first lexeme at or before index that follows the previous ; { or }.
	 */
	private Lexeme<CSSTokenType> getStatementFirst(ILexemeProvider<CSSTokenType> lexemeProvider, int index)
	{
		Lexeme<CSSTokenType> result = null;
		for (int i = index; i >= 0; i--)
		{
			Lexeme<CSSTokenType> lexeme = lexemeProvider.getLexeme(i);
			CSSTokenType type = lexeme.getType();
			if (type == CSSTokenType.SEMICOLON || type == CSSTokenType.LCURLY || type == CSSTokenType.RCURLY)
			{
				break;
			}
			result = lexeme;
		}
		return result;
	}

	protected LocationType getFallbackLocationType()
	{
		return LocationType.UNKNOWN;
	}

	/**
	 * Location inside a rule: a property value when the current declaration has a colon before the
	 * caret, else a property name. Inside a function's parentheses, records the function name; when
	 * needChangeReplaceRange is set, the replace range runs from the function name to the caret
	 * (path completion in url( replaces "url(" too).
	 */
	public Location getInsideLocationType(ILexemeProvider<CSSTokenType> lexemeProvider, int offset,
			boolean needChangeReplaceRange)
	{
		Location location = new Location(LocationType.INSIDE_PROPERTY);
		for (int i = lexemeProvider.getLexemeFloorIndex(offset - 1); i >= 0; i--)
		{
			Lexeme<CSSTokenType> lexeme = lexemeProvider.getLexeme(i);
			CSSTokenType type = lexeme.getType();
			if (type == CSSTokenType.FUNCTION && lexeme.getStartingOffset() < offset
					&& (offset <= lexeme.getEndingOffset() || !lexeme.getText().endsWith(")"))) //$NON-NLS-1$
			{
				Lexeme<CSSTokenType> name = lexemeProvider.getLexeme(i - 1);
				location.setInMethod(true);
				if (name != null && name.getEndingOffset() + 1 == lexeme.getStartingOffset())
				{
					location.setMethodName(name.getText());
					if (needChangeReplaceRange)
					{
						_replaceRange = new Range(name.getStartingOffset(), offset - 1);
					}
				}
			}
			else if (type == CSSTokenType.COLON)
			{
				location.setLocationType(LocationType.INSIDE_VALUE);
				break;
			}
			else if (type == CSSTokenType.SEMICOLON || type == CSSTokenType.LCURLY || type == CSSTokenType.RCURLY)
			{
				break;
			}
		}
		return location;
	}

	public Location getInsideLocationType(ILexemeProvider<CSSTokenType> lexemeProvider, int offset)
	{
		return getInsideLocationType(lexemeProvider, offset, false);
	}

	/**
	 * The syntax tree node at the caret; null when the text cannot be parsed.
	 */
	protected IParseNode getActiveASTNode(int offset)
	{
		try
		{
			return new CSSParser().parse(new ParseState(getDocument().get())).getRootNode().getNodeAtOffset(offset);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	protected Completion addProposal(Completion.Type type, String displayName, String replaceString,
			String description, String fileLocation, Point selectPoint, int offset, int relativeCursorPosition,
			int linkedCursorPosition, boolean isApplyNeedReContentAssist)
	{
		Completion proposal = Completion.create(type, displayName, replaceString, _replaceRange);
		proposal.detail = description;
		proposal.filePath = fileLocation;
		proposal.triggerAssist = isApplyNeedReContentAssist;
		return proposal;
	}

	protected void addInsideRuleProposals(List<ICompletionProposal> proposals,
			ILexemeProvider<CSSTokenType> lexemeProvider, int offset, char activationChar, boolean autofix)
	{
		Location location = getInsideLocationType(lexemeProvider, offset, true);
		if (location.getLocationType() == LocationType.INSIDE_VALUE)
		{
			locationType = LocationType.INSIDE_VALUE;
			Set<ICompletionProposal> values = new LinkedHashSet<ICompletionProposal>();
			addPropertyValues(location, values, lexemeProvider, offset, activationChar);
			proposals.addAll(values);
		}
		else
		{
			locationType = LocationType.INSIDE_PROPERTY;
			addAllPropertyProposals(location, proposals, lexemeProvider, offset, activationChar, autofix);
		}
	}

	/**
	 * Selector location: by the word being typed, class names ("."), ids ("#"), pseudo-classes
	 * (after ":") or at-rules ("@"); otherwise elements, class names, ids and at-rules.
	 */
	protected void addOutsideRuleProposals(List<ICompletionProposal> proposals,
			ILexemeProvider<CSSTokenType> lexemeProvider, int offset)
	{
		locationType = LocationType.OUTSIDE_RULE;
		String word = (_currentLexeme == null) ? "" : _currentLexeme.getText(); //$NON-NLS-1$
		Lexeme<CSSTokenType> prev = (_currentLexeme == null) ? null
				: lexemeProvider.getPreviousLexeme(_currentLexeme.getStartingOffset());
		if (":".equals(word) || (_currentLexeme != null && _currentLexeme.getType() == CSSTokenType.IDENTIFIER //$NON-NLS-1$
				&& prev != null && prev.getType() == CSSTokenType.COLON
				&& prev.getEndingOffset() + 1 == _currentLexeme.getStartingOffset()))
		{
			addPseudoClassProposals(proposals, offset);
		}
		else if (word.startsWith(".")) //$NON-NLS-1$
		{
			addClasses(proposals, offset);
		}
		else if (word.startsWith("#")) //$NON-NLS-1$
		{
			addIDs(proposals, offset);
		}
		else if (word.startsWith("@")) //$NON-NLS-1$
		{
			addAtRules(proposals);
		}
		else
		{
			addAllElementProposals(proposals, offset);
			addClasses(proposals, offset);
			addIDs(proposals, offset);
			addAtRules(proposals);
		}
	}

	private void addAtRules(List<ICompletionProposal> proposals)
	{
		for (ElementElement atRule : _queryHelper.getAtRules())
		{
			Completion proposal = addProposal(Completion.Type.KEYWORD, atRule.getName(), atRule.getName(),
					atRule.getDescription(), null, null, 0, 0, 0, false);
			proposal.info = new CSSProposalInfo(atRule);
			proposals.add(proposal);
		}
	}

	/**
	 * Property names; with autofix, appends ": " (via overridePostfix) and prompts again after
	 * insertion. The dialect's local variables and mixins are offered too.
	 */
	protected void addAllPropertyProposals(Location location, List<ICompletionProposal> proposals,
			ILexemeProvider<CSSTokenType> lexemeProvider, int offset, char activationChar, boolean autofix)
	{
		String postfix = autofix ? overridePostfix(": ") : ""; //$NON-NLS-1$ //$NON-NLS-2$
		for (PropertyElement property : _queryHelper.getProperties())
		{
			Completion proposal = addProposal(Completion.Type.ATTRIBUTE, property.getName(),
					property.getName() + postfix, property.getDescription(), null, null, offset, 0, 0, autofix);
			proposal.info = new CSSProposalInfo(property);
			proposals.add(proposal);
		}
		addLocalVariables(proposals, lexemeProvider);
	}

	/**
	 * Property values: file paths inside url(; otherwise metadata values, the value types' special
	 * lists in SPEC_MAPS, px conversions, and the dialect's local variables and built-in functions.
	 */
	protected void addPropertyValues(Location location, Collection<ICompletionProposal> proposals,
			ILexemeProvider<CSSTokenType> lexemeProvider, int offset, char activationChar)
	{
		if (location.isInMethod())
		{
			if ("url".equals(location.getMethodName())) //$NON-NLS-1$
			{
				ISpecialListHandler handler = SPEC_MAPS.get("URIString"); //$NON-NLS-1$
				((URLSpecialListHandler) handler).setNeedAddURL(true);
				addSpecialProposals(handler, proposals, offset);
				((URLSpecialListHandler) handler).setNeedAddURL(false);
				_replaceRange = handler.getReplaceRange();
			}
			return;
		}
		PropertyElement property = _queryHelper.getProperty(getPropertyName(lexemeProvider, offset));
		if (property != null)
		{
			for (ValueElement value : property.getValues())
			{
				Completion proposal = addProposal(Completion.Type.ATTRIBUTE, value.getName(), value.getName(),
						value.getDescription(), null, null, offset, 0, 0, false);
				proposal.info = new CSSProposalInfo(value);
				proposals.add(proposal);
			}
			for (String type : property.getTypes())
			{
				addSpecialProposals(SPEC_MAPS.get(type), proposals, offset);
			}
		}
		if (_currentLexeme != null && _currentLexeme.getType() == CSSTokenType.NUMBER
				&& _currentLexeme.getText().endsWith("px")) //$NON-NLS-1$
		{
			List<ICompletionProposal> numbers = new ArrayList<ICompletionProposal>();
			checkAndAddNumProposals(numbers, _currentLexeme.getText(), _replaceRange);
			proposals.addAll(numbers);
		}
		addLocalVariables(proposals, lexemeProvider);
		for (Map.Entry<String, ValueElement> fn : getBuiltinFns(lexemeProvider).entrySet())
		{
			Completion proposal = addProposal(Completion.Type.FUNCTION, fn.getKey(), fn.getKey(),
					fn.getValue().getDescription(), null, null, offset, 0, 0, false);
			proposal.info = new CSSProposalInfo(fn.getValue());
			proposals.add(proposal);
		}
	}

	private void addLocalVariables(Collection<ICompletionProposal> proposals,
			ILexemeProvider<CSSTokenType> lexemeProvider)
	{
		for (Map.Entry<String, String> variable : getLocalVariables(lexemeProvider).entrySet())
		{
			proposals.add(addProposal(Completion.Type.DEFALUT, variable.getKey(), variable.getKey(), variable.getValue(),
					null, null, 0, 0, 0, false));
		}
	}

	/**
	 * Proposals from a special list; file lists are written as in CSS (url(...)).
	 */
	private void addSpecialProposals(ISpecialListHandler handler, Collection<ICompletionProposal> proposals,
			int offset)
	{
		if (handler == null)
		{
			return;
		}
		if (handler instanceof ISpecialValueListLocationType)
		{
			((ISpecialValueListLocationType) handler).setLocationType(SpecialValueLocationType.IN_CSS);
		}
		handler.init(getDocument(), getProject());
		Set<ICompletionProposal> result = new LinkedHashSet<ICompletionProposal>();
		handler.doComputeSpecialProposals(offset, _replaceRange, result, false);
		proposals.addAll(result);
	}

	protected void addIDs(List<ICompletionProposal> proposals, int offset)
	{
		addNames(proposals, _queryHelper.getIDs(_queryHelper.getProjectIndex()), "#", Completion.Type.ID); //$NON-NLS-1$
	}

	protected void addClasses(List<ICompletionProposal> proposals, int offset)
	{
		addNames(proposals, _queryHelper.getClasses(_queryHelper.getProjectIndex()), ".", Completion.Type.CLASS); //$NON-NLS-1$
	}

	/**
	 * Names from the project; the detail is the file that defines each.
	 */
	private void addNames(List<ICompletionProposal> proposals, Map<String, Set<String>> names, String prefix,
			Completion.Type type)
	{
		for (Map.Entry<String, Set<String>> name : names.entrySet())
		{
			proposals.add(addProposal(type, prefix + name.getKey(), prefix + name.getKey(),
					StringUtil.join(" <br /> ", name.getValue()), null, null, 0, 0, 0, false)); //$NON-NLS-1$
		}
	}

	/**
	 * Pseudo-classes, and pseudo-elements written as ":name" (no extra colon right after "::").
	 */
	protected void addPseudoClassProposals(List<ICompletionProposal> proposals, int offset)
	{
		locationType = LocationType.OUTSIDE_RULE;
		for (ElementElement pseudo : _queryHelper.getPseudoClasses())
		{
			Completion proposal = addProposal(Completion.Type.SELECTOR, pseudo.getName(), pseudo.getName(),
					pseudo.getDescription(), null, null, offset, 0, 0, false);
			proposal.info = new CSSProposalInfo(pseudo);
			proposals.add(proposal);
		}
		int start = (_replaceRange == null) ? offset : _replaceRange.getStartingOffset();
		boolean doubleColon = start >= 2 && "::".equals(getDocument().get(start - 2, 2)); //$NON-NLS-1$
		for (ElementElement pseudo : _queryHelper.getPseudoElements())
		{
			String name = (doubleColon ? "" : ":") + pseudo.getName(); //$NON-NLS-1$ //$NON-NLS-2$
			Completion proposal = addProposal(Completion.Type.SELECTOR, name, name, pseudo.getDescription(), null,
					null, offset, 0, 0, false);
			proposal.info = new CSSProposalInfo(pseudo);
			proposals.add(proposal);
		}
	}

	/**
	 * Project style files after @import.
	 */
	protected void addImportCSSFiles(List<ICompletionProposal> proposals, int offset)
	{
		addSpecialProposals(SPEC_MAPS.get("CSSURIString"), proposals, offset); //$NON-NLS-1$
	}

	protected void addMediaKeyWords(List<ICompletionProposal> proposals, int offset)
	{
		locationType = LocationType.IN_MEDIA_RULE;
		for (String keyword : _queryHelper.getMediaKeywords())
		{
			proposals.add(addProposal(Completion.Type.KEYWORD, keyword, keyword, "", null, null, offset, 0, 0, false)); //$NON-NLS-1$
		}
	}

	protected void addAllElementProposals(List<ICompletionProposal> proposals, int offset)
	{
		for (ElementElement element : _queryHelper.getElements())
		{
			Completion proposal = addProposal(Completion.Type.ELEMENT, element.getName(), element.getName(),
					element.getDescription(), null, null, offset, 0, 0, false);
			proposal.info = new CSSProposalInfo(element);
			proposals.add(proposal);
		}
	}

	protected Map<String, ValueElement> getBuiltinFns(ILexemeProvider<CSSTokenType> lexemeProvider)
	{
		return Collections.emptyMap();
	}

	protected Map<String, String> getLocalVariables(ILexemeProvider<CSSTokenType> lexemeProvider)
	{
		return Collections.emptyMap();
	}

	/**
	 * The name before the colon in the current declaration; null when there is none.
	 */
	protected String getPropertyName(ILexemeProvider<CSSTokenType> lexemeProvider, int offset)
	{
		for (int i = lexemeProvider.getLexemeFloorIndex(offset - 1); i > 0; i--)
		{
			CSSTokenType type = lexemeProvider.getLexeme(i).getType();
			if (type == CSSTokenType.COLON)
			{
				return lexemeProvider.getLexeme(i - 1).getText();
			}
			if (type == CSSTokenType.SEMICOLON || type == CSSTokenType.LCURLY || type == CSSTokenType.RCURLY)
			{
				break;
			}
		}
		return null;
	}

	protected String overridePostfix(String postfix)
	{
		return postfix;
	}

	/**
	 * Adds px2rem / px2upx conversions, per the settings, for a numeric proposal ending in px: the
	 * ratio is how many px make one target unit (with 16, 32px is 2rem); results keep the set
	 * number of decimals, without trailing zeros. The numeric proposal itself is always added;
	 * conversions are not filtered by the prefix.
	 */
	public void checkAndAddNumProposals(List<ICompletionProposal> proposals, String label, IRange replaceRange)
	{
		Completion px = Completion.create(Completion.Type.NUMBER, label, label, replaceRange);
		proposals.add(px);
		BigDecimal value;
		try
		{
			value = new BigDecimal(label.substring(0, label.length() - 2));
		}
		catch (NumberFormatException e)
		{
			return;
		}
		if (fOption.px2remEnabel)
		{
			addNumProposal(proposals, label, value, fOption.px2remProportion, fOption.px2remDecimalLength, "rem", //$NON-NLS-1$
					replaceRange);
		}
		if (fOption.px2upxEnabel)
		{
			addNumProposal(proposals, label, value, fOption.px2upxProportion, fOption.px2upxDecimalLength, "upx", //$NON-NLS-1$
					replaceRange);
		}
	}

	private void addNumProposal(List<ICompletionProposal> proposals, String label, BigDecimal px, double proportion,
			int decimalLength, String unit, IRange replaceRange)
	{
		String number = px.divide(BigDecimal.valueOf(proportion), decimalLength, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
		Completion proposal = Completion.create(Completion.Type.NUMBER, number + unit, number + unit, replaceRange);
		proposal.detail = label + " -> " + number + unit; //$NON-NLS-1$
		proposal.filtered = true;
		proposals.add(proposal);
	}
}

package com.prirovio.language.css;

import com.talralin.editor.common.contentassist.ILexemeProvider;
import com.talralin.editor.css.contentassist.CSSIndexQueryHelper;
import com.talralin.editor.css.contentassist.Location;
import com.talralin.editor.css.contentassist.LocationType;
import com.talralin.editor.css.contentassist.model.ValueElement;
import com.talralin.editor.css.parsing.CSSTokenScanner;
import com.talralin.editor.css.parsing.lexer.CSSLexemeProvider;
import com.talralin.editor.css.parsing.lexer.CSSTokenType;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.Completion;
import com.prirovio.language.Options;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Point;

/**
 * CSS 内容补全，也是 Less/Scss 与 Stylus 处理器的基类。补全本身由后续实现补齐。
 */
public class CSSContentProcessor extends CommonContentProcessor
{
	/** 处理范围，结束位置包含在内 */
	protected IRange _activeRange;
	protected IRange _replaceRange;
	protected Lexeme<CSSTokenType> _currentLexeme;
	protected LocationType locationType;
	protected CSSIndexQueryHelper _queryHelper;
	protected boolean autoActivated;
	protected boolean showSnippetProposals;
	protected Options fOption;
	private boolean fNeedComputeLocationType = true;

	@Override
	public ICompletionProposal[] computeCompletions(Options option)
	{
		return null;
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

	public boolean isNeedComputeLocationType()
	{
		return fNeedComputeLocationType;
	}

	public String getSnippetType()
	{
		return null;
	}

	/**
	 * 没有处理范围时扫描整个文档，范围结束位置包含在内。
	 */
	public ILexemeProvider<CSSTokenType> createLexemeProvider(IDocument document, int offset)
	{
		IRange range = _activeRange != null ? _activeRange : new Range(0, document.getLength() - 1);
		return new CSSLexemeProvider(document, range, new CSSTokenScanner());
	}

	public List<ICompletionProposal> doComputeCompletionProposalsWithLexeme(int offset, char activationChar,
			ILexemeProvider<CSSTokenType> lexemeProvider, IParseNode bodyNode)
	{
		return new ArrayList<ICompletionProposal>();
	}

	public List<ICompletionProposal> doComputeCompletionProposalsWithLexeme(int offset, char activationChar,
			IParseNode bodyNode)
	{
		return doComputeCompletionProposalsWithLexeme(offset, activationChar, null, bodyNode);
	}

	public LocationType getLocationTypeByLexeme(int offset, ILexemeProvider<CSSTokenType> lexemeProvider)
	{
		return getFallbackLocationType();
	}

	protected LocationType getCoarseLocationType(ILexemeProvider<CSSTokenType> lexemeProvider, int offset)
	{
		return getFallbackLocationType();
	}

	protected LocationType getFallbackLocationType()
	{
		return LocationType.UNKNOWN;
	}

	public Location getInsideLocationType(ILexemeProvider<CSSTokenType> lexemeProvider, int offset,
			boolean needChangeReplaceRange)
	{
		return null;
	}

	public Location getInsideLocationType(ILexemeProvider<CSSTokenType> lexemeProvider, int offset)
	{
		return getInsideLocationType(lexemeProvider, offset, false);
	}

	protected IParseNode getActiveASTNode(int offset)
	{
		return null;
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
	}

	protected void addOutsideRuleProposals(List<ICompletionProposal> proposals,
			ILexemeProvider<CSSTokenType> lexemeProvider, int offset)
	{
	}

	protected void addAllPropertyProposals(Location location, List<ICompletionProposal> proposals,
			ILexemeProvider<CSSTokenType> lexemeProvider, int offset, char activationChar, boolean autofix)
	{
	}

	protected void addPropertyValues(Location location, Collection<ICompletionProposal> proposals,
			ILexemeProvider<CSSTokenType> lexemeProvider, int offset, char activationChar)
	{
	}

	protected void addIDs(List<ICompletionProposal> proposals, int offset)
	{
	}

	protected void addClasses(List<ICompletionProposal> proposals, int offset)
	{
	}

	protected void addPseudoClassProposals(List<ICompletionProposal> proposals, int offset)
	{
	}

	protected void addImportCSSFiles(List<ICompletionProposal> proposals, int offset)
	{
	}

	protected void addMediaKeyWords(List<ICompletionProposal> proposals, int offset)
	{
	}

	protected void addAllElementProposals(List<ICompletionProposal> proposals, int offset)
	{
	}

	protected Map<String, ValueElement> getBuiltinFns(ILexemeProvider<CSSTokenType> lexemeProvider)
	{
		return Collections.emptyMap();
	}

	protected Map<String, String> getLocalVariables(ILexemeProvider<CSSTokenType> lexemeProvider)
	{
		return Collections.emptyMap();
	}

	protected String getPropertyName(ILexemeProvider<CSSTokenType> lexemeProvider, int offset)
	{
		return null;
	}

	protected String overridePostfix(String postfix)
	{
		return postfix;
	}

	/**
	 * 为以 px 结尾的数值补全项按设置追加 px2rem / px2upx 换算项。
	 */
	public void checkAndAddNumProposals(List<ICompletionProposal> proposals, String label, IRange replaceRange)
	{
	}
}

package com.prirovio.language.html;

import com.talralin.editor.html.HTMLTagScanner;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.parsing.lexer.HTMLLexemeProvider;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.IDocumentProvider;
import com.prirovio.language.Options;
import com.prirovio.language.css.CSSContentProcessor;
import com.prirovio.language.js.JSContentProcessor;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * HTML 内容补全：标签、属性、属性值、实体，脚本与样式交给 JS、CSS 处理器。补全本身由后续实现补齐。
 */
public class HTMLContentProcessor extends CommonContentProcessor
{
	/** 可作为页面链接的 HTML 类文件扩展名 */
	public static final String[] HTML_EXTENDTIONS = { "html", "htm", "xhtml", "php", "asp", "aspx" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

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

	protected boolean isVueDirectives(String elementName, String attributeName)
	{
		return false;
	}

	protected boolean isEnableVuejs()
	{
		return false;
	}

	protected boolean isJSAttribute(String elementName, String attributeName)
	{
		return false;
	}

	protected JSContentProcessor getJSContentProcessor()
	{
		return new JSContentProcessor();
	}

	protected CSSContentProcessor getCSSContentProcessor()
	{
		return new CSSContentProcessor();
	}

	public HTMLIndexQueryHelper createQueryHelper()
	{
		return HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
	}

	@Override
	protected IDocumentProvider getDocumentProvider()
	{
		return new HTMLDocumentProvider();
	}

	/**
	 * offset 所在 script 或 style 元素的内容范围，从开始标签的 &gt; 之后算起。
	 */
	public static IRange getActiveScriptRange(IDocument document, int offset) throws BadLocationException
	{
		return null;
	}

	/**
	 * 对 offset 所在的标签做词法分析。
	 */
	public static HTMLLexemeProvider createLexemeProvider(IDocument document, int offset)
	{
		return new HTMLLexemeProvider(document, offset, new HTMLTagScanner(false));
	}
}

/*
 * Base for the special-list completion handlers. init stores the document and project, and every
 * later helper reads them, so init must run first. Subclasses compute proposals and turn
 * name-to-description maps into Completion objects through addProposals and createCompletion,
 * which also attach an HTML hover text. getHTMLRootNodesByReference parses the HTML files that
 * reference the current JS or CSS document.
 */
package com.talralin.editor.html.ext;

import com.talralin.editor.common.extensions.ISpecialListHandler;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.parsing.HTMLParseRootNode;
import com.talralin.editor.html.parsing.HTMLParseState;
import com.talralin.index.core.Index;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.AbstractCompletionInfo;
import com.prirovio.language.Completion;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public abstract class CommonSpecialListHandler implements ISpecialListHandler
{

	private TextDocument fDocument;
	private Project fProject;

	@Override
	public void init(TextDocument document, Project project)
	{
		this.fDocument = document;
		this.fProject = project;
	}

	public TextDocument getDocument()
	{
		return this.fDocument;
	}

	public Project getProject()
	{
		return this.fProject;
	}

	/**
	 * Resolves a project-relative path against the project root directory.
	 */
	protected File getProjectMemeber(String htmlFile)
	{
		return new File(new File(getProjectURI()), htmlFile);
	}

	/**
	 * Each map entry becomes one proposal: the key is the name, the value its description, and the
	 * current document's project-relative path is attached; a null type falls back to DEFALUT.
	 */
	protected void addProposals(IRange replaceRange, Set<ICompletionProposal> result,
			Map<String, String> resultMap, Completion.Type type, int priority, boolean isHTML)
	{
		if (type == null)
		{
			type = Completion.Type.DEFALUT;
		}
		for (Map.Entry<String, String> attr : resultMap.entrySet())
		{
			String name = attr.getKey();
			String desc = attr.getValue();
			String filePath = getFilePath();
			result.add(createCompletion(type, name, desc, replaceRange, filePath, priority));
		}
	}

	protected Completion createCompletion(Completion.Type type, final String name, final String desc, IRange replaceRange, String filePath, int priority)
	{
		Completion c = Completion.create(type, name, desc, filePath, -1, priority,
				replaceRange);
		c.info = new AbstractCompletionInfo()
		{

			@Override
			public String getProposalInfo()
			{
				// Builds the hover text: the name in bold, then, when desc is non-empty, a
				// paragraph linking each file listed in desc. For desc "css/a.css <br /> b.html"
				// the pieces are trimmed to "css/a.css" and "b.html", and each link's href is the
				// project URI string with that path appended.
				StringBuffer sb = new StringBuffer();
				String header = new StringBuilder("<div style='line-height:18px'><b>").append(name)
						.append("</b></div>").toString();
				sb.append(header);
				String descrition = StringUtil.isNotEmpty(desc) ? desc : "";
				if (StringUtil.isNotEmpty(descrition))
				{
					String[] refFiles = desc.split("<br />");
					String refContent = "";
					URI uri = CommonSpecialListHandler.this.getProject().getURI();
					for (String refFile : refFiles)
					{
						refContent = new StringBuilder(refContent).append("<p><a href=").append(uri.toString())
								.append(refFile.trim()).append(">")
								.append(refFile.trim()).append("</a></p>").toString();
					}
					sb.append(new StringBuilder("<p>").append("定义于: ").append(refContent).append("</p>").toString());
				}
				return sb.toString();
			}

		};

		return c;
	}

	private String getFilePath()
	{
		return getProject().getRelativeDocumentPath(getDocument().getURI()).toString();
	}

	/**
	 * Null by default; handlers that track a narrowed range override this.
	 */
	@Override
	public IRange getReplaceRange()
	{
		return null;
	}

	/**
	 * Uses the JS reference map for a JavaScript document and the CSS map for a CSS one, looks up
	 * the HTML files listed under this document's URI, and parses each from disk. Files that fail
	 * to read or parse are printed and skipped, and any other document type yields an empty list.
	 */
	protected List<HTMLParseRootNode> getHTMLRootNodesByReference(TextDocument document, HTMLIndexQueryHelper queryHelper)
	{
		List<HTMLParseRootNode> rootNodes = new ArrayList<HTMLParseRootNode>();
		// 获取关联文件。
		Map<String, Set<String>> jsRefs = null;
		if (document.isJavascript())
		{
			jsRefs = queryHelper.getJSReferences(getIndex());

		}
		else if (document.isCSS())
		{
			jsRefs = queryHelper.getCSSReferences(getIndex());
		}
		if (jsRefs == null)
		{
			return rootNodes;
		}

		String location = getURI().toString();
		Set<String> htmlFiles = jsRefs.get(location);
		if (htmlFiles != null && !htmlFiles.isEmpty())
		{
			for (String htmlFile : htmlFiles)
			{
				try
				{
					File html = new File(new File(getProjectURI()), htmlFile);
					HTMLParseState htmlParseState = new HTMLParseState(FileUtils.readFileToString(html));
					IParseNode rootNode = ParserPoolFactory.parse(
							"com.talralin.contenttype.html", htmlParseState).getRootNode();
					if (rootNode instanceof HTMLParseRootNode)
					{
						rootNodes.add((HTMLParseRootNode) rootNode);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return rootNodes;
	}

	/**
	 * Always asks for content assist to run again.
	 */
	public boolean checkNeedReContentAssist(String dispalyName, char activationChar)
	{
		return true;
	}

	protected URI getURI()
	{
		return getDocument().getURI();
	}

	protected URI getProjectURI()
	{
		return getProject().getURI();
	}

	protected Index getIndex()
	{
		return getProject().getIndex();
	}
}

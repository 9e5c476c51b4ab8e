/*
 * Offers CSS class names as completion proposals, ranked by whether a file linked to the current
 * document defines the class. In a JavaScript partition the replace range is first narrowed to the
 * space-separated token under the caret and kept for getReplaceRange. The index maps each class to
 * the project-relative files that define it. Classes defined in the current HTML file or its
 * linked CSS become high-relevance proposals; for a JS file the HTML files that include it are
 * checked, and for a CSS file only the file itself. Every other class with at least one defining
 * file becomes a low-relevance proposal, and descriptions join file paths with " <br /> " so
 * createCompletion can turn each one into a link.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.index.core.Index;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.Completion;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ClassSpecialListHandler extends CommonSpecialListHandler
{
	/**
	 * Stays null until a JavaScript-partition request reads its content, and afterwards keeps the
	 * range from the last such request.
	 */
	private IRange _replaceRange = null;

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result, boolean isHTML)
	{

		if (getDocument().isJavascriptPartition(offset))
		{
			try
			{
				int startOffset = replaceRange.getStartingOffset();
				// 分割className。
				String content = getDocument().get(replaceRange.getStartingOffset(), replaceRange.getLength());
				// Walks the tokens with startOffset on each token's first character, and each
				// missed token moves it on by its length plus the separating space. For content
				// "btn active" with the caret six past the start, "btn" spans 0..3 and misses,
				// startOffset moves to 4, and "active" spans 4..10, so the range starts at 4.
				String[] tokens = content.split(" ");
				for (String nextToken : tokens)
				{
					int length = nextToken.length();
					if (offset >= startOffset && offset <= (startOffset + length))
					{
						replaceRange = new Range(startOffset, startOffset + length - 1);
						break;
					}
					else
					{
						replaceRange = new Range(startOffset + nextToken.length() + 1, startOffset + nextToken.length());
						startOffset += nextToken.length() + 1;
					}
				}
				_replaceRange = replaceRange;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		Index index = getIndex();
		// 获取class 和文件关联的映射
		Map<String, Set<String>> classes = queryHelper.getClassList(index);
		// 通过, html 关联的js/css 获取关联的service/file
		Map<String, Set<String>> cssRefs = queryHelper.getCSSReferences(index);
		// Nothing is proposed when the index holds no classes.
		if (classes != null && !classes.isEmpty())
		{
			Map<String, String> classResults = new HashMap<String, String>(); // 符合条件的class定义

			String location = getURI().toString();

			if (getDocument().isHTML())
			{ // 当前文件为html 时
				addClassResults(getLocalFile(), classes, cssRefs, classResults);
			}
			else if (getDocument().isJavascript())
			{ // 当前文件为js 时
				Map<String, Set<String>> jsRefs = queryHelper.getJSReferences(index);
				// 获取应用到js文件的html文件集合
				if (jsRefs != null && jsRefs.containsKey(location))
				{
					Set<String> htmlFiles = jsRefs.get(location);
					for (String htmlFile : htmlFiles)
					{
						File html = getProjectMemeber(htmlFile);
						addClassResults(html, classes, cssRefs, classResults);
					}
				}
			}
			else if (getDocument().isCSS())
			{
				addCSSResultClasses(classResults, getLocalFile(), classes);
			}
			// Uses the local range, which the loop above may have narrowed.
			addProposals(replaceRange, result, classResults, Completion.Type.CLASS, Completion.RELEVANCE_HIGH, isHTML);
			// 其他不可关联的文件。

			Map<String, String> unReferenceClasses = new HashMap<String, String>(); // 不符合条件的class定义

			for (String classKey : classes.keySet())
			{
				if (!classResults.containsKey(classKey))
				{
					Set<String> cssValues = new HashSet<String>();
					// True only when the class has at least one defining file, so classes without
					// one are left out.
					boolean findCSSFile = computeHTMLClassesLocation(classes.get(classKey), cssValues);
					if (findCSSFile)
					{
						unReferenceClasses.put(classKey, StringUtil.join(" <br /> ", cssValues));
					}
				}
			}
			addProposals(replaceRange, result, unReferenceClasses, Completion.Type.CLASS, Completion.RELEVANCE_LOW, isHTML);
		}

	}

	protected File getLocalFile()
	{
		return new File(getURI());
	}

	private void addCSSResultClasses(Map<String, String> classResults, File file, Map<String, Set<String>> classes)
	{
		String relativePath = getProject().getRelativeDocumentPath(file.toURI()).toString();
		for (Map.Entry<String, Set<String>> entry : classes.entrySet())
		{
			if (entry.getValue().contains(relativePath))
			{
				classResults.put(entry.getKey(), StringUtil.join(" <br /> ", new String[] { relativePath }));
			}
		}
	}

	@Override
	public IRange getReplaceRange()
	{
		return _replaceRange;
	}

	/**
	 * Returns project-relative paths of the stylesheets whose set of referencing files contains
	 * htmlFile. Each key loses the project URI and one separator character, so for project
	 * "file:/ws/app" the key "file:/ws/app/css/a.css" gives "css/a.css". Keys outside the project
	 * are dropped.
	 */
	private Set<String> getCSSReferences(Map<String, Set<String>> cssRefs, String htmlFile)
	{

		Set<String> result = new HashSet<String>();
		if (cssRefs == null)
		{
			return result;
		}
		String projectPath = getProjectURI().toString();
		for (Map.Entry<String, Set<String>> entry : cssRefs.entrySet())
		{
			if (entry.getValue().contains(htmlFile))
			{
				String location = entry.getKey();
				if (location != null && location.startsWith(projectPath))
				{
					result.add(location.substring(projectPath.length() + 1));
				}
			}
		}

		return result;
	}

	protected void addClassResults(File file, Map<String, Set<String>> classes,
			Map<String, Set<String>> cssRefs, Map<String, String> classResults)
	{
		// 获取本地文件
		String relativePath = getProject().getRelativeDocumentPath(file.toURI()).toString();
		// 获取css 文件
		Set<String> classFiles = getCSSReferences(cssRefs, relativePath);
		// The document itself is added, so classes the index attributes to this HTML file also
		// match.
		classFiles.add(relativePath);
		for (Map.Entry<String, Set<String>> entry : classes.entrySet())
		{

			// 存储class 对应文件
			Set<String> set = new HashSet<String>();
			for (String classFile : classFiles)
			{
				if (entry.getValue().contains(classFile))
				{
					set.add(classFile);
				}
			}
			// 存储class 对应的提示文件
			Set<String> htmlValues = new HashSet<String>();
			boolean findHTMLFile = computeHTMLClassesLocation(set, htmlValues);
			if (findHTMLFile)
			{
				classResults.put(entry.getKey(), StringUtil.join(" <br /> ", htmlValues));
			}
		}
	}

	/**
	 * Copies every path from set into htmlValues and returns whether set was non-empty.
	 */
	private boolean computeHTMLClassesLocation(Set<String> set, Set<String> htmlValues)
	{
		boolean findCSSFile = false;
		for (String value : set)
		{
			findCSSFile = true;
			htmlValues.add(value);
		}
		return findCSSFile;
	}

}

/*
 * Builds file-path completion proposals by walking the project's files with a visitor and turning
 * each accepted file into one or two Completion objects. doComputeSpecialProposals first reads the
 * typed text in the replace range to pick a mode: absolute ("/"), "./", or plain relative. It then
 * stores the offset and range, lets init adjust the location type, and starts the walk. Each
 * file's path is computed from the current document or the source root, then shaped by the
 * location type. If the walk throws, including on the visitor's timeout, the gathered proposals
 * are cleared and URLSpecialListHandler computes the result instead.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.common.extensions.ISpecialValueListLocationType;
import com.talralin.editor.common.extensions.SpecialValueLocationType;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.model.ValueElement;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.core.utils.URIUtils;
import com.prirovio.language.AbstractCompletionInfo;
import com.prirovio.language.Completion;
import com.prirovio.language.IProjectVisitor;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

@SuppressWarnings("restriction")
public class FileSpecialListHandler extends CommonSpecialListHandler implements ISpecialValueListLocationType
{
	/**
	 * State from the latest doComputeSpecialProposals call, read later by createFileProposal,
	 * computeInJSFileName and the URL fallback.
	 */
	IRange replaceRange;
	String iFilePath;
	HTMLIndexQueryHelper _queryHelper;
	int offset;
	SpecialValueLocationType specialValueLocationType = SpecialValueLocationType.IN_HTML;

	/**
	 * Reset to 0 before each walk and compared with FILE_MAX_COUNT inside the visitor.
	 */
	private int count = 0;

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public void addCount()
	{
		this.count += 1;
	}

	/**
	 * Indicate if proposal starts with '/'
	 */
	protected boolean fComputeAbsolutePath = false;
	/**
	 * Indicate proposal starts with '/' or './'.
	 */
	protected String fPathPrefix = "";

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,
			boolean isHTML)
	{
		// Must run before the walk, because computeFileNameWithCurrentFile reads the mode and
		// prefix it sets.
		checkComputeAbsoluteOrRelative(repalceRange);
		_queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		this.replaceRange = repalceRange;
		this.offset = offset;
		// May switch IN_CSS to IN_JS_CSS before any proposal is shaped.
		init();
		try
		{
			addFileProposal(result, isHTML);
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
	}

	protected void checkComputeAbsoluteOrRelative(IRange repalceRange)
	{
		// Both values are reset so a mode from an earlier call never carries over. "/img" gives
		// absolute mode with "/", "./im" gives "./", and "img" leaves relative mode with no
		// prefix.
		fComputeAbsolutePath = false;
		fPathPrefix = "";
		String prefix = getDocument().get(repalceRange.getStartingOffset(),
				repalceRange.getLength());
		if (prefix.startsWith("/"))
		{
			fComputeAbsolutePath = true;
			fPathPrefix = "/";
		}
		else if (prefix.startsWith("./"))
		{
			fComputeAbsolutePath = false;
			fPathPrefix = "./";
		}
	}

	public void addFileProposal(Set<ICompletionProposal> list, boolean isHTML) throws CoreException
	{
		try {
			setCount(0);
			CollectingResourceVisitor visitor = new CollectingResourceVisitor(list, isHTML);
			this.getProject().accept(visitor);
		} catch (Exception e) {
			// Any failure of the walk lands here, so partial file proposals are replaced by URL
			// proposals.
			URLSpecialListHandler handler = new URLSpecialListHandler();
			if (list != null && !list.isEmpty()) {
				list.clear();
			}
			// In CSS contexts the URL handler is asked to add url(...) forms.
			if (specialValueLocationType == SpecialValueLocationType.IN_CSS||specialValueLocationType == SpecialValueLocationType.IN_JS_CSS) {
				handler.setNeedAddURL(true);
			}
			handler.init(this.getDocument(), this.getProject());
			handler.doComputeSpecialProposals(offset, replaceRange, list, isHTML);
		}
	}

	public void createFileSpecialProposal(Set<ICompletionProposal> list, File file, String fname,
			String extend, boolean isHTML)
	{
		ICompletionProposal proposal = createFileProposal(file, fname, isHTML);
		list.add(proposal);
	}
	
	public boolean shouldAppendRelativeFile(String fname) {
		// Plain names such as "img/a.png" also get a "./img/a.png" twin. Names that already carry
		// a prefix do not.
		if (!fname.startsWith("/") && !fname.startsWith("../") && !fname.startsWith("./") && !fname.startsWith("@/")) {
			return true;
		}
		return false;
	}

	public boolean checkFileExtend(String extend) {
		// accept all files
		return true;
	}
	
	public ICompletionProposal createFileProposal(File file, String fname, boolean isHTML)
	{
		Completion proposal = null;
		// lastIndexOf gives -1 when absent, so "a.png" gives 100, then -10*-1 = 10. "./a.png"
		// gives 0, "../a.png" gives 0 then -10*1 = -10, and "../../a.png" gives -300. Deeper
		// parent paths therefore rank lower.
		int priority = -100*(fname.lastIndexOf("../"));
		if (priority >= 0)
		{
			priority = -10*(fname.lastIndexOf("./"));
		}
		// A location type without a case leaves proposal null, and null is returned.
		switch (specialValueLocationType)
		{
			case IN_JS_CSS:
				fname = computeInJSFileName(file, fname);
				fname = "url("+fname+")";
				proposal = Completion.create(Completion.Type.FILE,
						fname,
						null,
						fname,
						-1,
						priority,
						this.replaceRange);
				break;
			case IN_CSS:
				fname = "url("+fname+")";
				proposal = Completion.create(Completion.Type.FILE,
						fname,
						null,
						fname,
						-1,
						priority,
						this.replaceRange);
				break;
			case IN_HTML:
				ValueElement value = createValueElement(fname);
				proposal = Completion.create(Completion.Type.FILE,
						value.getName(),
						value.getDescription(),
						fname,
						-1,
						priority,
						this.replaceRange);
				break;
			case IN_JS_HTML:
				fname = computeInJSFileName(file, fname);
				proposal = Completion.create(Completion.Type.FILE,
						fname,
						null,
						fname,
						-1,
						priority,
						this.replaceRange);
				break;
		}
		if (proposal != null)
		{
			// The info pane shows the display name in bold.
			final String displayName = proposal.displayName;
			proposal.info = new AbstractCompletionInfo()
			{
				@Override
				public String getProposalInfo()
				{
					StringBuffer sb = new StringBuffer();
					sb.append("<b>" + displayName + "</b>");
					return sb.toString();
				}
			};
		}
		return proposal;
	}

	/**
	 * Get js relative file name
	 */
	protected String computeInJSFileName(File file, String fname)
	{
		// Created lazily in case this runs before doComputeSpecialProposals has set the helper.
		if (_queryHelper == null)
		{
			_queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		}
		// Maps a JS file location to the HTML files that reference it.
		Map<String, Set<String>> results = _queryHelper.getJSReferences(getIndex());
		if (results == null)
		{
			results = Collections.emptyMap();
		}
		String fileLocation = this.getURI().toString();
		// Only JavaScript documents are rewritten; any other document returns fname unchanged.
		if (fileLocation.endsWith(".js"))
		{
			Set<String> htmlFiles = results.get(fileLocation);
			File project = new File(getProjectURI());
			// With exactly one referencing page, the path is made relative to that HTML file. With
			// zero or several pages, a project-relative path starting with "/" is used.
			if (htmlFiles != null && htmlFiles.size() == 1)
			{
				File htmlFile = new File(project, htmlFiles.iterator().next());
				fname = URIUtils.relativeURI(htmlFile.toURI().toString(), file.toURI().toString());
			}
			else
			{
				// 此处使用相对于项目路径的相对路径作为补全结果，并以"/"开头
				fname = getProject().getRelativeDocumentPath(file.toURI()).toString();
				if (!fname.startsWith("/")){
					fname = "/" + fname;
				}
			}
		}
		return fname;
	}

	public ValueElement createValueElement(String fname)
	{
		ValueElement value = new ValueElement();
		value.setName(fname);
		return value;
	}

	/**
	 * Walks the project, turning files into proposals and aborting with a cancel status once the
	 * walk exceeds VISIT_TIMEOUT milliseconds.
	 */
	private class CollectingResourceVisitor implements IProjectVisitor {

		Set<ICompletionProposal> result;
		boolean isHTML;

		private CollectingResourceVisitor(Set<ICompletionProposal> list, boolean isHTML)
		{
			result = list;
			this.isHTML = isHTML;
			startTime = System.currentTimeMillis();
		}

		long startTime;
		int visitedFileNumber;
		private static final int VISIT_TIMEOUT = 100;

		private void checkTimeout() throws CoreException {
			if (System.currentTimeMillis() - startTime > VISIT_TIMEOUT) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
		}

		@Override
		public boolean visit(File resource) throws CoreException {
			visitedFileNumber++;
			// The clock is read only on every 100th visit, so the timeout is noticed at those
			// points.
			if (visitedFileNumber % 100 == 0) {
				checkTimeout();
			}
			if (resource.isFile()) {
				String relativePath = getProject()
						.getRelativeDocumentPath(resource.toURI()).toString();
				// Files under "unpackage" are skipped, and so are files under "dist" when the
				// project has the UniApp_Vue nature.
				if (!relativePath.startsWith(UNPACKAGE_DIR) && (!getProject().hasNature(
						"UniApp_Vue") || !relativePath.startsWith(DIST_DIR))) {
					String fname = resource.getName();
					String extend = getExtention(fname);
					if (!checkFileExtend(extend))
					{
						return false;
					}
					if (getCount() > FILE_MAX_COUNT) {
						throw new CoreException(Status.CANCEL_STATUS);
					}
					File file = resource;
					// Files whose name starts with '.' are never offered.
					if(fname.charAt(0)=='.'){
						return false;
					}
					fname = computeFileNameWithCurrentFile(resource);
					// A blank or null name means the file is outside what the current mode allows.
					if (StringUtil.isBlank(fname)) {
						return false;
					}
					createFileSpecialProposal(result, file, fname, extend, isHTML);
					if (shouldAppendRelativeFile(fname)) {
						fname = 
								"./"+fname;
						createFileSpecialProposal(result, file, fname, extend, isHTML);
					}
				}
				// Files return false. The "unpackage" and "node_modules" directories also return
				// false, while every other directory returns true.
				return false;
			} else if (resource.isDirectory()
					&& (UNPACKAGE_DIR.equals(resource.getName()) || "node_modules"
					.equals(resource.getName()))) {
				return false;
			}
			return true;
		}

	}

	public String getExtention(String fileName)
	{
		// Eclipse Path returns null when the name has no extension.
		return new Path(fileName).getFileExtension();
	}

	private static final int FILE_MAX_COUNT = 400;
	public static final String UNPACKAGE_DIR = "unpackage";
	public static final String DIST_DIR = "dist";
	
	public void init()
	{
		// Only IN_CSS in a JavaScript document changes. Because the field is not reset, a handler
		// stays IN_JS_CSS afterwards.
		if (this.getDocument() != null
				&& this.getDocument().isJavascript()
				&& specialValueLocationType == SpecialValueLocationType.IN_CSS)
		{
			setLocationType(SpecialValueLocationType.IN_JS_CSS);
		}
	}
	
	@Override
	public void setLocationType(SpecialValueLocationType specialValueLocationType)
	{
		this.specialValueLocationType = specialValueLocationType;
	}

	/**
	 * Get File name with current file
	 */
	protected String computeFileNameWithCurrentFile(File resource)
	{
		// In absolute mode the path is relative to the source root, for example "/" + "img/a.png".
		// When no relative URI exists, null is returned.
		if (fComputeAbsolutePath)
		{
			URI relativeUri = this.getProject().getRelativeSourceRootPath(resource.toURI());
			if (relativeUri != null && !relativeUri.isAbsolute())
			{
				return this.getPathPrefix() + relativeUri.toString();
			}
			return null;
		}
		else
		{
			// In "./" mode, only files whose absolute path starts with the document's folder path
			// are kept.
			if ("./".equals(this.getPathPrefix()))
			{
				// only can append in same folder
				File dir = new File(this.getDocument().getURI());
				String dirpath = dir.getParentFile().getAbsolutePath();
				if (!resource.getAbsolutePath().startsWith(dirpath))
				{
					return null;
				}
			}
			String path = URIUtils.relativeURI(this.getDocument().getURI().toString(), resource.toURI().toString());
			return this.getPathPrefix() + path;
		}
	}
	protected String getPathPrefix()
	{
		// A null prefix is treated as empty.
		return (fPathPrefix == null) ? "" : fPathPrefix;
	}
}

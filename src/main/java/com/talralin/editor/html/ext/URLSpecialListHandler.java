/*
 * Computes file, folder and relative-path completions for a link-like attribute value, or for a
 * CSS url(...) value when needAddURL is set. The compute method reads the text from the replace
 * range start up to the caret and strips a leading quote and any url( opener. It then picks a base
 * file store from that prefix: the project root or its public folder for "/", a parsed URI for
 * scheme prefixes, a resolved parent for "../", and otherwise the editor file's folder. It narrows
 * that base by the last slash and stores the final range in replaceRange, which getReplaceRange
 * returns and addRelativePath reads. Finally it lists the base store's children and adds "/" and
 * "../" proposals, with selfPrefix and needAddRelativePath reset on each run to steer url(...)
 * wrapping.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.model.ValueElement;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.Completion;
import com.prirovio.language.html.HTMLContentProcessor;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.utils.URIUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class URLSpecialListHandler extends FileSpecialListHandler {

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result, boolean isHTML) {
		_queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		// The incoming range is stored before init() runs and is replaced by the narrowed range
		// further down.
		this.replaceRange = replaceRange;
		init();
		setSelfPrefix(false);
		boolean isRelative = false;
		try {
			String valuePrefix;
			// replaceOffset marks where the completed segment starts; each prefix stripped below
			// moves it forward, so a proposal overwrites only the last path segment.
			int replaceOffset = replaceRange.getStartingOffset();
			// 获取补全值
			valuePrefix = getDocument().get(replaceRange.getStartingOffset(), offset - replaceRange.getStartingOffset());
			// Example: for typed text "\"img/a" the quote is dropped, leaving "img/a", and the
			// start moves one character forward.
			if (valuePrefix.length() > 0 && (valuePrefix.charAt(0) == '"' || valuePrefix.charAt(0) == '\'')) {
				valuePrefix = valuePrefix.substring(1);
				replaceOffset = replaceRange.getStartingOffset() + 1;
			}
			setNeedAddRelativePath(false);
			int pOffset = 0; // 提示结果在replaceRange中的偏移量
			// pOffset holds the opener length, 5 with a quote and 4 without. It is added to the
			// offset only when a slash is found; if no opener is typed, the "/" proposal is forced
			// on instead.
			if (isNeedAddURL()) { // 如果是以url(开头，进行url值补全
				if (valuePrefix.startsWith("url('")) {
					pOffset = 5;
					valuePrefix = valuePrefix.replace("url('", "");
				} else if (valuePrefix.startsWith("url(\"")) {
					pOffset = 5;
					valuePrefix = valuePrefix.replace("url(\"", "");
				} else if (valuePrefix.startsWith("url(")) {
					pOffset = 4;
					valuePrefix = valuePrefix.replace("url(", "");
				} else {
					setNeedAddRelativePath(true);
				}
			}
			URI editorStoreURI = getURI();
			IFileStore editorStore = null;
			if (editorStoreURI != null) {
				editorStore = new LocalFile(new File(editorStoreURI));
			}
			IFileStore baseStore = null;
			// A leading slash resolves against the project location, or against its "public" child
			// folder when that folder exists.
			if (valuePrefix.length() > 0 && valuePrefix.charAt(0) == '/') { // 如果是以'/'开头，获取项目路径
				URI projectUri = this.getProjectAppSourceURI();
				if (projectUri != null) { // 进入项目public文件夹
					baseStore = EFS.getStore(projectUri);
					IFileStore publicDir = baseStore.getChild("public");
					if (publicDir.fetchInfo().exists())
						baseStore = publicDir;

				}
			} else if (valuePrefix.contains(":/")) {
				if (valuePrefix.endsWith(":/")) {
					return;
				} else if ("file://".equals(valuePrefix)) {
					baseStore = EFS.getLocalFileSystem().getStore(Path.ROOT);
					replaceOffset = replaceOffset + valuePrefix.length();
					valuePrefix = "";
				} else {
					try {
						URI parsed = null;
						int lastSlash = valuePrefix.lastIndexOf('/');
						if ((lastSlash == -1) || (lastSlash >= valuePrefix.length() - 1)) {
							parsed = URI.create(valuePrefix);
							replaceOffset = replaceOffset + valuePrefix.length();
							valuePrefix = "";
						} else {
							parsed = URI.create(valuePrefix.substring(0, lastSlash));
							replaceOffset = replaceOffset + lastSlash + 1;
							valuePrefix = valuePrefix.substring(lastSlash + 1);
						}
						baseStore = EFS.getStore(parsed);
					} catch (Exception e) {
						return;
					}
				}
			} else if (valuePrefix.startsWith("../")) {
				// The text up to the last slash is resolved against the editor file's URI; for
				// "../css/x" that is "../css/". isRelative stops this base from being narrowed a
				// second time below.
				int index = valuePrefix.lastIndexOf("/");
				String pPath = valuePrefix.substring(0, index + 1);
				String path = URIUtils.resolve(getURI(), pPath).toString();
				baseStore = new LocalFile(new File(URI.create(path)));
				isRelative = true;
			} else if (editorStore != null) { // 项目相对路径
				baseStore = editorStore.getParent();
			}
			// 是否有'/'
			String rvaluePrefix = valuePrefix;
			// rvaluePrefix keeps the prefix before it is cut at the last slash, for the
			// relative-path check at the end.
			int lastSlash = valuePrefix.lastIndexOf('/');
			if (lastSlash != -1) {
				// 如果是以url(开头，进行url值补全
				if (isNeedAddURL()) {
					setSelfPrefix(true);
				}
				// 判断提示项是否有文件夹
				if (!isRelative) {
					// For non-relative prefixes the folder part must exist under the base store,
					// or no proposals are made. Example: for "url('img/a" pOffset is 5, the prefix
					// is "img/a" and lastSlash is 3, so the offset grows by 3+1+5=9 and lands on
					// "a".
					IFileStore poss = baseStore.getChild(valuePrefix.substring(0, lastSlash));
					if (!poss.fetchInfo().exists()) {
						return;
					}
					baseStore = poss;
				}
				replaceOffset = replaceOffset + lastSlash + 1 + pOffset;
				valuePrefix = valuePrefix.substring(lastSlash + 1);
			} else { // 当前路径下的文件相对路径
				// With no slash, replacement keeps the start worked out above, after any quote or
				// scheme part.
			}
			IRange range = null;
			// When a url( value already contains a slash, the range covers only the typed last
			// segment; otherwise it runs to the end of the incoming range.
			if (isNeedAddURL() && getSelfPrefix()) {
				range = new Range(replaceOffset, replaceOffset + valuePrefix.length() - 1);
			} else {
				// url(...) proposals also replace a ')' right after the caret
				int end = this.replaceRange.getEndingOffset();
				// The ')' is taken in only when the incoming range ends just before the caret and
				// the caret is still inside the document.
				if (isNeedAddURL() && end == offset - 1 && offset < getDocument().length() && getDocument().getChar(offset) == ')') {
					end = offset;
				}
				range = new Range(replaceOffset, end);
			}
			// The narrowed range is stored so that getReplaceRange and addRelativePath both see
			// it.
			this.replaceRange = range;
			// File proposals come first and relative-path proposals second, and both use the same
			// range.
			addFileProposal(baseStore, result, valuePrefix, range, isHTML); // 获取文件提示
			addRelativePath(result, range, isHTML, rvaluePrefix);
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Set true when a url value has no url( opener; then "/" is always offered and non-"../" text
	 * does not stop the "../" check.
	 */
	private boolean needAddRelativePath = false; // 是否添加相对路径标识

	public boolean isNeedAddRelativePath() {
		return needAddRelativePath;
	}

	public void setNeedAddRelativePath(boolean needAddRelativePath) {
		this.needAddRelativePath = needAddRelativePath;
	}

	/**
	 * True when a url( value already has a slash; then names are not wrapped in url(...) again.
	 */
	private boolean selfPrefix = false;

	private void setSelfPrefix(boolean selfPrefix) {
		this.selfPrefix = selfPrefix;
	}

	private boolean getSelfPrefix() {
		return this.selfPrefix;
	}

	// 添加相对路径提示
	private void addRelativePath(Set<ICompletionProposal> result, IRange range, boolean isHTML, String valuePrefix) throws BadLocationException, CoreException {
		// Outside url mode the prefix is reread as the whole text of the narrowed range, not the
		// pre-slash prefix passed in.
		if (!isNeedAddURL()) {
			valuePrefix = getDocument().get(replaceRange.getStartingOffset(), replaceRange.getLength());
		}
		// In url mode the "/" proposal becomes "url(/)".
		if ((StringUtil.isBlank(valuePrefix) && !getSelfPrefix()) || isNeedAddRelativePath()) { // 添加相对路径‘/'
			String name = "/";
			if (isNeedAddURL()) {
				name = new StringBuilder("url(").append(name).append(")").toString();
			}
			ValueElement value = createValueElement(name);
			result.add(Completion.create(Completion.Type.FOLDER, value.getName(), value.getDescription(), null, -1, -1, range));
		}
		// Each "../" in the document's resolved relative path is swapped for one marker character,
		// so a character count gives the number of "../" steps.
		URI filePath = getProject().getRelativeDocumentPath(getURI());
		String projectPath = "";
		String relativePath = URIUtils.resolve(filePath, projectPath).toString();
		String relativeStr = "../";
		char replaceChar = '亖';
		String replaceStr = "亖";
		relativePath = relativePath.replace(relativeStr, replaceStr);
		int count = StringUtil.characterInstanceCount(relativePath, replaceChar);
		if (StringUtil.isNotBlank(relativePath)) {
			// "../" is offered for a blank prefix, or when the prefix holds only "../" steps,
			// fewer than the path has. Example: with count 2 and prefix "../", rcount is 1, so
			// another "../" is proposed; with "../../" nothing is added.
			if (StringUtil.isBlank(valuePrefix)) {
				addRelativePathProposal(result, range, null, isHTML);
			} else {
				valuePrefix = valuePrefix.replace(relativeStr, replaceStr);
				String exString = valuePrefix.replace(replaceStr, "");
				if (exString.length() > 0 && !isNeedAddRelativePath()) {
					return;
				}
				int rcount = StringUtil.characterInstanceCount(valuePrefix, replaceChar);
				if (count > rcount) {
					addRelativePathProposal(result, range, null, isHTML);
				}
			}
		}
	}

	/**
	 * The name is wrapped as url(../) only in url mode when no slash has been typed yet.
	 */
	private void addRelativePathProposal(Set<ICompletionProposal> proposals, IRange range, Map<String, String> userAgentIcons, boolean isHTML) {
		String name = "../";
		if (isNeedAddURL() && !getSelfPrefix()) {
			name = new StringBuilder("url(").append(name).append(")").toString();
		}
		ValueElement value = createValueElement(name);
		proposals.add(Completion.create(Completion.Type.FOLDER, value.getName(), value.getDescription(), null, -1, -1, range));
	}

	private boolean checkHTMLExtend(String valuePrefix) {
		boolean isHtml = false;
		for (String key : HTMLContentProcessor.HTML_EXTENDTIONS) {
			if (valuePrefix.endsWith("." + key)) {
				isHtml = true;
				break;
			}
		}
		return isHtml;
	}

	// 获取项目文件路径（主要用于兼容windows）
	private URI getProjectAppSourceURI() {
		// The project URI is rebuilt from its string form; on a syntax error the trace is printed
		// and the original URI is returned.
		URI projectUri = getProjectURI();
		if (projectUri != null) {
			String wpath = projectUri.toString();
			try {
				projectUri = new URI(wpath);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return projectUri;
	}

	/**
	 * Adds file and folder proposals for the children of the given store.
	 * 
	 * @param projectStore
	 * @param list
	 * @param valuePrefix
	 * @param range
	 * @param isHTML
	 * @throws CoreException
	 */
	public void addFileProposal(IFileStore projectStore, Set<ICompletionProposal> list, String valuePrefix, IRange range, boolean isHTML) throws CoreException {
		// A null or empty child list gives no proposals.
		IFileStore[] projectFileStores = projectStore.childStores(EFS.NONE, new NullProgressMonitor());
		if (projectFileStores == null || projectFileStores.length == 0) {
			return;
		}
		// plength is the slash-normalized project path plus one separator, so substring(plength)
		// leaves the project-relative path; for project "/p", "/p/unpackage/x.js" becomes
		// "unpackage/x.js" and is skipped.
		String pPath = new File(getProjectURI()).getPath().replace("\\", "/");
		int plength = pPath.length() + 1;
		for (int i = 0; i < projectFileStores.length; i++) {
			IFileStore fileStore = projectFileStores[i];
			File file = fileStore.toLocalFile(EFS.NONE, new NullProgressMonitor());
			String fname = file.getName();
			// Hidden entries, whose names start with '.', and the entry whose name equals the
			// typed prefix are skipped.
			if (fname.charAt(0) == '.' || fname.equals(valuePrefix)) {
				continue;
			}
			String fPath = file.getPath();
			String rePath = fPath.replace("\\", "/");
			if (rePath.length() > plength - 1) {
				rePath = rePath.substring(plength);
				if (rePath.startsWith("unpackage") || (file.isDirectory() && rePath.equals("unpackage"))) {
					continue;
				}
			}
			getExtention(fname);
			String pname = getFName(file);
			ValueElement value = createValueElement(pname);
			if (file.isDirectory()) {
				// Folders get a trailing "/" unless already url-wrapped, and are flagged with
				// triggerAssist. Example: a range start of 10 and "url(img/)" of length 9 give
				// selectionOffset 18.
				Completion c = Completion.create(Completion.Type.FOLDER, value.getName().endsWith(")") ? value.getName() : value.getName() + "/", value.getDescription(), null, -1, -1, range);
				c.triggerAssist = true;
				// the caret stops before the ')' of url(folder/), to list the folder's files
				c.selectionOffset = c.displayName.endsWith(")") ? range.getStartingOffset() + c.displayName.length() - 1 : -1;
				list.add(c);
			} else {
				list.add(Completion.create(Completion.Type.FILE, value.getName(), value.getDescription(), null, -1, -1, range));
			}
		}
	}

	/**
	 * In url mode without a typed slash, folder "img" becomes "url(img/)" and file "a.png" becomes
	 * "url(a.png)"; otherwise the bare name is used.
	 */
	private String getFName(File file) {
		String name = file.getName();
		if (isNeedAddURL() && !getSelfPrefix()) {
			if (file.isDirectory()) {
				name = new StringBuilder("url(").append(name).append("/)").toString();
			} else {
				name = new StringBuilder("url(").append(name).append(")").toString();
			}
		}
		return name;
	}

	@Override
	public IRange getReplaceRange() {
		// Returns the range narrowed by the latest computation, not the one passed in.
		return this.replaceRange;
	}
	
	/**
	 * Set from outside to switch to CSS url(...) handling.
	 */
	private boolean needAddURL = false;

	public void setNeedAddURL(boolean needAddURL) {
		this.needAddURL = needAddURL;
	}

	public boolean isNeedAddURL() {
		return needAddURL;
	}
	
}

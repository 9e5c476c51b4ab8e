/*
 * Proposes page files for a pages configuration, named without extension and relative to any
 * sub-package root. The accepted extensions are passed to the constructor. setCurrentNode reads
 * the "root" string of the enclosing sub-package object and stores it with a trailing slash.
 * createFileSpecialProposal then keeps only names under that root and strips it off.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.js.htmlext.IJSCurrentNodeAware;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.talralin.editor.js.parsing.ast.JSArrayNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.parsing.ast.IParseNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class PageURISpecialListHandler extends FileSpecialListHandler implements IJSCurrentNodeAware {

	private List<String> pageExtends = new ArrayList<String>();

	private String fRootPath;

	/**
	 * Passing no extensions means no file is accepted.
	 */
	public PageURISpecialListHandler(String... pageExt) {
		pageExtends.addAll(Arrays.asList(pageExt));
	}

	@Override
	public boolean checkFileExtend(String extend) {
		if (StringUtil.isBlank(extend)) {
			return false;
		}
		boolean result = StringUtil.contains(pageExtends.toArray(new String[0]), extend.toLowerCase());
		if (result) {
			addCount();
		}
		return result;
	}

	@Override
	public void createFileSpecialProposal(Set<ICompletionProposal> list, File file, String fname, String extend,
			boolean isHTML) {
		// Only a name that is exactly "App.vue" is skipped; the same name inside a directory is
		// not.
		if ("App.vue".equals(fname)) {
			return;
		}
		if (com.prirovio.core.utils.StringUtil.isNotEmpty(fRootPath)) {
			if (!fname.startsWith(fRootPath)) {
				return;
			}
			// For example, root "sub" gives fRootPath "sub/", so "sub/pages/a.vue" becomes
			// "pages/a.vue" and then "pages/a" once the extension is dropped.
			fname = fname.substring(fRootPath.length());
		}
		int lastIndex = fname.lastIndexOf(".");
		fname = fname.substring(0, lastIndex);
		ICompletionProposal proposal = createFileProposal(file, fname, isHTML);
		list.add(proposal);
	}

	@Override
	public void setCurrentNode(JSNode jsnode) {
		// Reset on every call so a root found earlier does not carry over; nodes outside that
		// nesting leave it empty and nothing is filtered.
		fRootPath = "";
		// Walk up path -> page object -> pages array -> subpackage object to read its "root"
		if (jsnode != null && jsnode.getParent() instanceof JSNameValuePairNode) {
			IParseNode path = jsnode.getParent();
			if (path != null && path.getParent() instanceof JSObjectNode) {
				IParseNode subpage = path.getParent();
				if (subpage != null && subpage.getParent() instanceof JSArrayNode) {
					IParseNode pages = subpage.getParent();
					if (pages != null && pages.getParent() instanceof JSNameValuePairNode) {
						// Skips over the pair holding the pages array to reach the object that
						// contains it.
						IParseNode subPkg = pages.getParent().getParent();
						if (subPkg != null && subPkg instanceof JSObjectNode) {
							Map<String, JSNode> pairs = JSTypeUtil.getNameValuePairs((JSObjectNode) subPkg);
							if (pairs != null && pairs.containsKey("root")) {
								JSNode node = pairs.get("root");
								// A root that is not a string literal leaves the root empty.
								if (node instanceof JSStringNode) {
									String rootPath = ((JSStringNode) node).getString();
									fRootPath = rootPath + "/";
								} 
							}
						}
					}
				}
			}
		}
	}
}

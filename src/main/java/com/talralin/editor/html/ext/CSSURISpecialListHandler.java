/*
 * Proposes files for CSS url completion, keeping only those whose extension appears in the index's
 * CSS URI extension list.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.StringUtil;

import java.io.File;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * CSSURISpecialListHandler
 * This handler handles css url completion
 * 
 */
public class CSSURISpecialListHandler extends FileSpecialListHandler{
	@Override
	public boolean checkFileExtend(String extend) {
		// A blank extension is rejected and not counted.
		if (StringUtil.isBlank(extend)) {
			return false;
		}
		// The extension is lowercased before lookup, so "PNG" matches as "png". Every accepted
		// file is counted through addCount.
		boolean result = StringUtil.contains(_queryHelper.getCSSUriExtendValueList(), extend.toLowerCase());
		if (result) {
			addCount();
		}
		return result;
	}
	
	@Override
	public void createFileSpecialProposal(Set<ICompletionProposal> list, File file,
			String fname, String extend, boolean isHTML) {
		// Proposes the file under its given name; the extension plays no part here.
		ICompletionProposal proposal = createFileProposal(file, fname, isHTML);
		list.add(proposal);
	}
}

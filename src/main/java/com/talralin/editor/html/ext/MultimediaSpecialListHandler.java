/*
 * Proposes multimedia files for URI values. Extensions from the HTML index helper's multimedia
 * list are matched against the lowercased extension, and each match is counted with addCount. Each
 * accepted file becomes a plain file proposal.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;

import java.io.File;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class MultimediaSpecialListHandler extends FileSpecialListHandler {

	public MultimediaSpecialListHandler() {
		fileExts = HTMLIndexQueryHelper.createIndexHelper(null, null).getMultiMediaExtendValueList();
	}

	private String[] fileExts = null;

	@Override
	public boolean checkFileExtend(String extend) {
		if (StringUtil.isBlank(extend)) {
			return false;
		}
		// Only lowercase entries in the list can match, since the extension is lowercased first.
		boolean result = StringUtil.contains(fileExts, extend.toLowerCase());
		if (result) {
			addCount();
		}
		return result;
	}

	@Override
	public void createFileSpecialProposal(Set<ICompletionProposal> list, File file, String fname, String extend,
			boolean isHTML) {
		ICompletionProposal proposal = createFileProposal(file, fname, isHTML);
		list.add(proposal);
	}
}

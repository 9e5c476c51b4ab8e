package com.prirovio.language;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

/**
 * Base class of completion proposals. Proposals are serialized with Gson for the editor, which
 * inserts the text and shows the icon, so no fields are held here.
 */
public abstract class AbstractCompletion implements ICompletionProposal {

	/**
	 * The editor side inserts the text; the server does not change the document.
	 */
	@Override
	public void apply(IDocument document) {
	}

	/**
	 * The editor picks the icon by type
	 */
	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}

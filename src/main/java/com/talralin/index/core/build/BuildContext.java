/*
 * Pairs the project with one document for a single index call. getContents reads the document's
 * text on each call, and isReconcile is always false here.
 */
package com.talralin.index.core.build;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

public class BuildContext {
	private Project fProject;
	private TextDocument fDocument;

	public BuildContext(Project project, TextDocument document) {
		fProject = project;
		fDocument = document;
	}

	public Project getProject() {
		return fProject;
	}

	public TextDocument getDocument() {
		return fDocument;
	}

	public String getContents() {
		return fDocument.get();
	}

	public boolean isReconcile() {
		return false;
	}
}

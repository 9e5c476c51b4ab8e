package com.prirovio.language;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Completion, function details and help for content of one language. Call init before the other
 * methods.
 */
public interface IContentProcessor {

	void init(TextDocument textDocument, Project project);

	ICompletionProposal[] computeCompletions(Options option);

	List<HashMap<String, Object>> getFuncDetail(Options option);

	Help openHelp(TextDocument doc, int offset, Project project);
}

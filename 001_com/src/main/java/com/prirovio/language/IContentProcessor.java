package com.prirovio.language;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 某一语言内容的补全、函数说明与帮助。调用其他方法前先调用 init。
 */
public interface IContentProcessor {

	void init(TextDocument textDocument, Project project);

	ICompletionProposal[] computeCompletions(Options option);

	List<HashMap<String, Object>> getFuncDetail(Options option);

	Help openHelp(TextDocument doc, int offset, Project project);
}

/*
 * Contract for processors that handle embedded content inside HTML. init binds a project and
 * document, matches returns the partition this processor handles, and computeCompletions works
 * within that partition. hasAttrubute claims attributes whose values are then completed by
 * computeAttrubuteValues, and two further methods report component support and component names.
 */
package com.prirovio.language.html;

import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface INestedContentProcessor {

	void init(Project project, TextDocument doc);
	
	/**
	 * Implementations return the region to pass to computeCompletions, or null when the position
	 * is not theirs.
	 */
	ITypedRegion matches(Project project, IDocument document, Options option);
	
	ICompletionProposal[] computeCompletions(Project project, IDocument document, ITypedRegion region, Options option);
	
	boolean hasAttrubute(String nodeName, String tagName, IRange activeRange);
	
	ICompletionProposal[] computeAttrubuteValues(Project project, IDocument document, IRange activeRange, String nodeName, String activeAttributeName, Options option);

	public boolean supportComponents();

	
	public Set<String> getComponents();

}

/*
 * Declares a handler that is first given a document and project by init, then adds completion
 * proposals for an offset and replace range into a caller-supplied set, and reports a replace
 * range.
 */
package com.talralin.editor.common.extensions;

import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface ISpecialListHandler {
    public void init(TextDocument document, Project project);

    public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> proposals, boolean isApplyImmediately);

    public IRange getReplaceRange();

}

/*
 * Answers go-to-definition for JavaScript: gotoDefinitions parses the whole document text with the
 * pooled parser for the JS content type, then processAST walks the root with a
 * JSHyperlinkCollector positioned at the offset and returns the definitions it gathered.
 */
package com.prirovio.language.js;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.Definition;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.Collection;

public class JSHyperlinkDetector implements IHyperlinkDetector {
	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
		// Null rather than an empty array means no result. That covers a null document, a parse
		// failure (stack trace printed), a root that is not JS, and a walk that finds nothing.
		Definition[] result = null;
		if (doc != null) {			
			IParseNode ast = null;
			try {
				ast = ParserPoolFactory.parse("com.talralin.contenttype.js", doc.get()).getRootNode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ast instanceof JSParseRootNode) {
				result = processAST(doc, project, (JSParseRootNode) ast, offset);
			}
		}
		return result;
	}
	
	public Definition[] processAST(TextDocument doc, Project project, JSParseRootNode ast, int offset) {
		if(offset>ast.getEndingOffset()) {
			// an offset past the end of the document falls back to the start of the last node
			offset = ast.getLastChild().getStartingOffset();
		}
		final JSHyperlinkCollector collector = new JSHyperlinkCollector(doc,project,ast,offset);
		ast.accept(collector);
		Collection<Definition> result = collector.getHyperlinks();
		return CollectionsUtil.isEmpty(result) ? null : result.toArray(new Definition[result.size()]);
	}
}

package com.prirovio.language.js;

import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;
import com.prirovio.language.Definition;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Visits the tree at the caret and collects the definitions of the identifier or property there.
 * The resolution through scopes and the index comes with the go-to-definition work; no definitions
 * are found for now.
 */
public class JSHyperlinkCollector extends JSTreeWalker
{
	private Collection<Definition> fHyperlinks = new ArrayList<Definition>();

	public JSHyperlinkCollector(TextDocument document, Project project, JSParseRootNode ast, int offset)
	{
	}

	/**
	 * 0 for a plain expression, 1 for a class binding (`:class`), whose names are CSS classes.
	 */
	public void setNodeType(int nodeType)
	{
	}

	public Collection<Definition> getHyperlinks()
	{
		return fHyperlinks;
	}
}

/*
 * Declares one operation that maps a project, inference scope, parse node and document to a list
 * of TypeElement results, so module handling can be supplied per implementation.
 */
package com.prirovio.language.js;

import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.List;

public interface IModuleProcessor {

	List<TypeElement> processModule(Project project, JSScope currentScope,IParseNode currentNode, TextDocument currentDocument);
}

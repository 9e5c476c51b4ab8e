/*
 * Offers the properties of the objects named in the with statements enclosing the caret. doCompute
 * drains the queue of containing with nodes and infers the types of each with expression. Types
 * that carry properties contribute those properties directly. Named types contribute their indexed
 * members, with a relevance that falls for each later type.
 */
package com.prirovio.language.js.strategy;

import com.talralin.build.util.AssistHelper;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSWithNode;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.js.LocationInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddWithPropertyStrategy extends CommonStrategy {
	

	@Override
	protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
		AssistHelper.checkState();
		if (location.activeNode == null) {
			return;
		}

		if (location.activeNode instanceof JSNode) {
			JSNode tNode = (JSNode) location.activeNode;
			Queue<JSWithNode> quene = ParseUtil.getContainingWithNodes(tNode);
			JSWithNode withNode;
			while (!quene.isEmpty()) {
				withNode = quene.poll();
				// Null entries polled from the queue are skipped.
				if (withNode != null) {
					IParseNode exprNode = withNode.getExpression();
					if (exprNode instanceof JSNode) {
						// Types are inferred in the scope at the with expression's start offset,
						// not at the caret.
						JSScope localScope = ParseUtil.getScopeAtOffset(exprNode, exprNode.getStartingOffset());
						JSAssistNodeTypeInferrer typeInferrer = new JSAssistNodeTypeInferrer(localScope, getProject(),
								getDocument());
						typeInferrer.visit((JSNode) exprNode);
						List<TypeElement> types = typeInferrer.getTypes();
						// Relevance restarts for each with statement and drops by 100 after every
						// type, including types with their own properties. For example, if the
						// second type is resolved through the index, its members get
						// Integer.MAX_VALUE - 100. Properties taken from a type's own list keep
						// the default priority.
						int relevance = Integer.MAX_VALUE;
						for (TypeElement type : types) {

							if (type.hasProperties()) {
								for (PropertyElement property : type.getProperties()) {
									result.add(createCompletion(property));

								}
							} else if (StringUtil.isNotEmpty(type.getName())) {
								addTypePropertiesByIndex(result, type.getName(), offset, relevance, null);
							}
							relevance -= 100;
						}
					}
				}
			}

		}
	}

	@Override
	public List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset) {//暂未实现
		return null;
	}

}

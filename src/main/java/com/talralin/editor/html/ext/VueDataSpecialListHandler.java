/*
 * Proposes the data property names of a Vue instance when completion runs inside the arguments of
 * a method call on an identifier. currentNode must be set before computing. From it the code walks
 * up to the arguments node, the invoke node and its property-access expression, then resolves the
 * left-hand identifier in the scope at the caret offset. For each value of that symbol built with
 * new and given an object literal as its first argument, VueInstance extracts the data names, and
 * each name becomes a STRING proposal.
 */
package com.talralin.editor.html.ext;

import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.htmlext.IJSActivationCharAware;
import com.talralin.editor.js.htmlext.IJSCurrentNodeAware;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSConstructNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;
import com.prirovio.language.html.VueInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class VueDataSpecialListHandler extends CommonSpecialListHandler implements IJSCurrentNodeAware, IJSActivationCharAware {

	/**
	 * With no node set, nothing is proposed; the casts below assume the node sits in an arguments
	 * node under an invoke whose expression is a property access.
	 */
	private JSNode currentNode = null;

	private char activationChar;

	private boolean autoActivated;
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {
		if (currentNode != null) {
			JSArgumentsNode argNode = (JSArgumentsNode) currentNode.getParent();
			JSInvokeNode invokeNode = (JSInvokeNode) argNode.getParent();
			JSGetPropertyNode propertyNode = (JSGetPropertyNode) invokeNode.getExpression();
			if (propertyNode.getLeftHandSide() instanceof JSIdentifierNode) {
				JSIdentifierNode identifierNode = (JSIdentifierNode) propertyNode.getLeftHandSide();
				String symbol = identifierNode.getText();
				// Only a symbol visible in the scope at the caret counts; each of its assigned
				// values is checked, so several new calls can each add names.
				JSScope localScope = ParseUtil.getScopeAtOffset(identifierNode, offset);
				if (localScope.hasSymbol(symbol)) {
					List<JSNode> vueNodes = localScope.getSymbol(symbol).getValues();
					for (int index = 0; index < vueNodes.size(); index++) {
						JSNode node = vueNodes.get(index);
						if (node instanceof JSConstructNode) {
							JSConstructNode vueNode = (JSConstructNode) node;
							if (vueNode.getLastChild() instanceof JSArgumentsNode) {
								JSArgumentsNode vueArgNode = (JSArgumentsNode) vueNode.getLastChild();
								IParseNode vueArgsNode = vueArgNode.getFirstChild();
								if (vueArgsNode instanceof JSObjectNode) {
									// The options are copied into a fresh map before VueInstance
									// reads them, and each data name serves as both proposal text
									// and description.
									Map<String, JSNode> vueOptions = new HashMap<String, JSNode>();
									vueOptions.putAll(((JSObjectNode) vueArgsNode).getProperties());
									Map<String, JSNode> datas = new VueInstance(vueOptions).getDatas();
									for (String data : datas.keySet()) {
										Completion c = Completion.create(Completion.Type.STRING, data, data, repalceRange);
										result.add(c);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void setActivationChar(char activationChar) {
		this.activationChar = activationChar;
	}

	@Override
	public void setAutoActivated(boolean autoActivated) {
		this.autoActivated = autoActivated;
	}

	@Override
	public void setCurrentNode(JSNode jsnode) {
		this.currentNode = jsnode;
	}

}

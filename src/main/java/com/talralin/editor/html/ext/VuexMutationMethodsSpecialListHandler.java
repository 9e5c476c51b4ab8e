/*
 * Proposes mutation names as string completions while the cursor is inside the arguments of a call
 * like `store.xxx(...)`. The caller first passes the node at the cursor through setCurrentNode.
 * doComputeSpecialProposals then checks that node's position in the call and resolves the receiver
 * identifier in the scope at the offset. It then reads the keys of the `mutations` object from
 * each `new X({...})` value bound to that identifier.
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

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Arguments of store.commit(...): lists the keys of mutations in the new Vuex.Store({mutations:
 * {...}}) assigned to the receiver.
 */
public class VuexMutationMethodsSpecialListHandler extends CommonSpecialListHandler
		implements IJSCurrentNodeAware, IJSActivationCharAware
{
	private JSNode currentNode;
	private char activationChar;
	private boolean autoActivated;

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result,
			boolean isHTML)
	{
		// Nothing is proposed unless a current node has been set and it sits directly in a call's
		// argument list; the parent-of-parent check reaches the invoke node that owns that list.
		if (currentNode == null || !(currentNode.getParent() instanceof JSArgumentsNode)
				|| !(currentNode.getParent().getParent() instanceof JSInvokeNode))
		{
			return;
		}
		IParseNode callee = ((JSInvokeNode) currentNode.getParent().getParent()).getExpression();
		// The callee must be a property access whose left side is a bare identifier, so
		// `store.commit(...)` qualifies but `this.$store.commit(...)` does not.
		if (!(callee instanceof JSGetPropertyNode)
				|| !(((JSGetPropertyNode) callee).getLeftHandSide() instanceof JSIdentifierNode))
		{
			return;
		}
		JSNode receiver = (JSNode) ((JSGetPropertyNode) callee).getLeftHandSide();
		JSScope scope = ParseUtil.getScopeAtOffset(receiver, offset);
		// The receiver is looked up by its source text in the scope enclosing the offset; an
		// unknown name ends the search with no proposals.
		if (scope == null || !scope.hasSymbol(receiver.getText()))
		{
			return;
		}
		// A symbol may carry several assigned values, and the keys of each matching one are added.
		for (JSNode value : scope.getSymbol(receiver.getText()).getValues())
		{
			// For `new Vuex.Store({...})` the construct node's last child is the argument list,
			// and its first child is the options object literal; any other value yields null and
			// is skipped.
			IParseNode options = (value instanceof JSConstructNode && value.getLastChild() instanceof JSArgumentsNode)
					? value.getLastChild().getFirstChild() : null;
			JSNode mutations = (options instanceof JSObjectNode)
					? ((JSObjectNode) options).getProperties().get("mutations") : null; //$NON-NLS-1$
			if (mutations instanceof JSObjectNode)
			{
				for (String name : ((JSObjectNode) mutations).getProperties().keySet())
				{
					// The mutation key serves as both the inserted text and the displayed label,
					// replacing replaceRange.
					result.add(Completion.create(Completion.Type.STRING, name, name, replaceRange));
				}
			}
		}
	}

	@Override
	public void setCurrentNode(JSNode node)
	{
		currentNode = node;
	}

	@Override
	public void setActivationChar(char activationChar)
	{
		this.activationChar = activationChar;
	}

	@Override
	public void setAutoActivated(boolean autoActivated)
	{
		this.autoActivated = autoActivated;
	}
}

/*
 * Proposes event names for the Vue components a document imports when completion runs inside a
 * call's arguments. The JS index supplies component names for the document URI, and all HTML
 * elements are loaded from the project index. For each component, every element whose name equals
 * it adds one EVENT proposal per event. currentNode must be set beforehand; with none set, nothing
 * is proposed.
 */
package com.talralin.editor.html.ext;

import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.htmlext.IJSActivationCharAware;
import com.talralin.editor.js.htmlext.IJSCurrentNodeAware;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class VueEventSpecialListHandler extends CommonSpecialListHandler implements IJSCurrentNodeAware, IJSActivationCharAware {
	
	private JSNode currentNode = null;

	private char activationChar;

	private boolean autoActivated;
	
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {
		if (currentNode != null) {
			JSArgumentsNode argNode = (JSArgumentsNode) currentNode.getParent();
			JSInvokeNode invokeNode = (JSInvokeNode) argNode.getParent();
			JSIndexQueryHelper queryHelper = getProject().getJSIndexQueryHelper(getDocument());
			// Component names are looked up by this document's URI in the project index.
			Collection<String> values = queryHelper.getVueComponents(getProject().getIndex(), getDocument().getURI());
			// 从index中获取导入的组件名，并匹配对应元素的事件
			HTMLIndexQueryHelper indexHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
			// Matching is exact and case-sensitive, and every element is checked for each
			// component, so a name matching several elements gets events from each.
			List<ElementElement> projectElemetList = indexHelper.getElements(getProject().getIndex());
			Iterator<String> it = values.iterator();		     
		    while(it.hasNext()){
		    	String conponent = it.next();
		    	for(ElementElement ee : projectElemetList) {
		    		if(conponent.equals(ee.getName())) {
		    			for (String event:ee.getEvents()) {
		    				// Example: a component "my-btn" whose element lists click and tap
		    				// yields two proposals, both replacing the given range.
		    				Completion c = Completion.create(Completion.Type.EVENT, event, event, repalceRange);
		    				result.add(c);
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

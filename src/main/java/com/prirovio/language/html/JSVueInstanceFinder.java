/*
 * Walks a JavaScript AST and collects the options object of each "new Vue({...})" whose el
 * property is a string literal, keyed by that selector string. A caller runs the walker over a
 * tree and then reads the collected map through getVueOptions.
 */
package com.prirovio.language.html;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSConstructNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;
import com.talralin.parsing.ast.IParseNode;

import java.util.HashMap;
import java.util.Map;

public class JSVueInstanceFinder extends JSTreeWalker {
	
	/**
	 * Stays null until the first matching construct is found, and is created lazily in
	 * addVueOption.
	 */
	private Map<String, JSObjectNode> fVueOptions;
	
	public Map<String, JSObjectNode> getVueOptions(){
		return CollectionsUtil.getMapValue(fVueOptions);
	}
	
	@Override
	public void visit(JSConstructNode node) {
		// Only a bare identifier whose text is exactly Vue qualifies; a member expression as the
		// constructor is not matched.
		if(node.getExpression() instanceof JSIdentifierNode){
			JSIdentifierNode expr = (JSIdentifierNode)node.getExpression();
			if(!"Vue".equals(expr.getText())){
				return;
			}
			if(node.getArguments() instanceof JSArgumentsNode){
				JSArgumentsNode args = (JSArgumentsNode)node.getArguments();
				if(args.getChildCount() >0){
					IParseNode option = args.getFirstChild();
					// Only the first argument is examined, and only after
					// ParseUtil.getEqualsExpressNode has processed it must the result be an object
					// literal.
					option = ParseUtil.getEqualsExpressNode(option);
					if(option instanceof JSObjectNode){
						JSObjectNode object = (JSObjectNode)option;
						Map<String, JSNode> properties = object.getProperties();
						if(properties.containsKey("el")){
							JSNode elVal = properties.get("el");
							// The el value must be a string literal; for example el: "#app" stores
							// the object under the key "#app", and other value forms are ignored.
							if(elVal instanceof JSStringNode){
								String elSelector = ((JSStringNode) elVal).getString();
								addVueOption(elSelector, object);
							}
						}
					}
				}
			}
		}
	}

	private void addVueOption(String elSelector, JSObjectNode object) {
		if(fVueOptions == null){
			fVueOptions = new HashMap<String, JSObjectNode>();
		}
		// A second Vue instance with the same selector replaces the earlier one in the map.
		fVueOptions.put(elSelector, object);	
	}

}

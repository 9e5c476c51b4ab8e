/*
 * Reads a Vue component's options object (data, computed, props, methods, components) as parsed
 * script nodes and turns each section into a name-to-node map. Callers such as the hyperlink
 * detector merge these maps into a script scope so template names resolve to their declarations.
 * Options come either from the map constructor or from setVueOption; until then every getter
 * returns an empty result. Each getter builds a new map on each call.
 */
package com.prirovio.language.html;

import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.parsing.ast.JSEmptyNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSMethodNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSReturnNode;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.core.utils.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class VueInstance {
	/**
	 * Turns camel or Pascal case into the dashed form: "MyButton" becomes "-my-button" and then
	 * "my-button". A run of capitals gets one dash, so "HTMLView" becomes "htmlview". Empty or
	 * null input returns "" before charAt(0), which would fail on an empty builder.
	 */
	public static String convertComponentName(String str) {
		if (StringUtil.isEmpty(str)) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		boolean isPrevCharUpperCase = false;
		for (int i = 0; i < str.length(); ++i) {
			char c = str.charAt(i);
			if (Character.isUpperCase(c)) {
				if (!isPrevCharUpperCase) {
					builder.append('-');
				}
				builder.append(Character.toLowerCase(c));
				isPrevCharUpperCase = true;
			} else {
				builder.append(c);
				isPrevCharUpperCase = false;
			}
		}
		if (builder.charAt(0) == '-') {
			return builder.substring(1);
		}
		return builder.toString();
	}
	/**
	 * Top-level option name to value node; null until options are given.
	 */
	private Map<String, JSNode> fVueOptions;
	
	private VuePage fVuePage;
	
	/**
	 * Leaves the options null, so every getter stays empty until setVueOption is called.
	 */
	public VueInstance(VuePage page) {
		fVuePage = page;
	}
	
	/**
	 * Leaves the page null, so getPage returns null for instances built this way.
	 */
	public VueInstance(Map<String, JSNode> vueOptions) {
		fVueOptions = vueOptions;
	}

	public Collection<String> getComponents() {
		Collection<String> result = new HashSet<String>();
		if (fVueOptions == null) {
			return result;
		}
		if (fVueOptions.containsKey("components")) {
			IParseNode eNode = fVueOptions.get("components");
			if (eNode instanceof JSObjectNode) {
				JSObjectNode objectNode = (JSObjectNode) eNode;
				// Only explicit name-value pairs count; other children of the components object
				// are skipped.
				for (IParseNode child : objectNode) {
					if (child instanceof JSNameValuePairNode) {
						JSNameValuePairNode namevalue = (JSNameValuePairNode) child;
						String name = namevalue.getName().getText();
						result.add(name);
					}
				}
				
				return result;
			}
		}
		return result;
	}
	
	public Map<String, JSNode> getMethods() {
		if (fVueOptions == null) {
			return Collections.emptyMap();
		}
		Map<String, JSNode> methods = new HashMap<>();
		String propertyName = "methods";
		if (fVueOptions.containsKey(propertyName)) {
			IParseNode eNode = fVueOptions.get(propertyName);
			if (eNode instanceof JSObjectNode) {
				methods.putAll(((JSObjectNode) eNode).getProperties());
			}
		}
		return methods;
	}
	
	public Map<String, JSNode> getMethods(boolean quickAppSpec) {
		if (fVueOptions == null) {
			return Collections.emptyMap();
		}
		if (!quickAppSpec) {
			return getMethods();
		}
		// every top-level function option except data counts as a method
		Map<String, JSNode> methods = new HashMap<>();
		for (Map.Entry<String, JSNode> prop : fVueOptions.entrySet()) {
			if ("data".equals(prop.getKey()) || !(prop.getValue() instanceof JSFunctionNode)) {
				continue;
			}
			methods.put(prop.getKey(), prop.getValue());
		}
		return methods;
	}
	
	public Map<String, JSNode> getDatas() {
		if (fVueOptions == null) {
			return Collections.emptyMap();
		}
		Map<String, JSNode> datas = new HashMap<>();
		String propertyName = "data";
		if (fVueOptions.containsKey(propertyName)) {
			IParseNode eNode = fVueOptions.get(propertyName);
			// For a data function, every return statement whose value resolves to an object
			// literal is merged, with later returns overwriting earlier keys of the same name.
			if (eNode instanceof JSFunctionNode) {
				JSFunctionNode fnNode = (JSFunctionNode) eNode;
				List<JSReturnNode> rtnNodes = fnNode.getReturnNodes();
				for (JSReturnNode rtnNode : rtnNodes) {
					IParseNode expr = rtnNode.getExpression();
					expr = ParseUtil.getEqualsExpressNode(expr);
					if (expr instanceof JSObjectNode) {
						datas.putAll(((JSObjectNode) expr).getProperties());
					}
				}
				return datas;
			} else if (eNode instanceof JSObjectNode) {
				datas.putAll(((JSObjectNode) eNode).getProperties());
			} else if (eNode instanceof JSIdentifierNode) {
				eNode = ParseUtil.getEqualsExpressNode(eNode);
				if (eNode instanceof JSObjectNode) {
					datas.putAll(((JSObjectNode) eNode).getProperties());
				}
			}
		}
		return datas;
	}

	/**
	 * Resolves the data object the same way as getDatas, except that with several returns the last
	 * object literal found is used. Returns the name node of the matching pair, or null when there
	 * is no match. nodeText must be non-null once an object is found.
	 */
	public IParseNode getDataNode(String nodeText) {
		if (fVueOptions == null) {
			return null;
		}
		JSObjectNode objNode = null;
		String propertyName = "data";
		if (fVueOptions.containsKey(propertyName)) {
			IParseNode eNode = fVueOptions.get(propertyName);
			if (eNode instanceof JSFunctionNode) {
				JSFunctionNode fnNode = (JSFunctionNode) eNode;
				List<JSReturnNode> rtnNodes = fnNode.getReturnNodes();
				for (JSReturnNode rtnNode : rtnNodes) {
					IParseNode expr = rtnNode.getExpression();
					expr = ParseUtil.getEqualsExpressNode(expr);
					if (expr instanceof JSObjectNode) {
						objNode = (JSObjectNode) expr;
					}
				}
			} else if (eNode instanceof JSObjectNode) {
				objNode = (JSObjectNode) eNode;
			} else if (eNode instanceof JSIdentifierNode) {
				eNode = ParseUtil.getEqualsExpressNode(eNode);
				if (eNode instanceof JSObjectNode) {
					objNode = (JSObjectNode) eNode;
				}
			}
		}
		if (objNode == null) {
			return null;
		}
		for (IParseNode node : objNode.getChildren()) {
			if (node instanceof JSNameValuePairNode) {
				JSNameValuePairNode nvNode = (JSNameValuePairNode) node;
				if (nodeText.equals(nvNode.getName().getText())) {
					return nvNode.getName();
				}
			}
		}
		return null;
	}
	
	public Map<String, JSNode> getProperties() {
		if (fVueOptions == null) {
			return Collections.emptyMap();
		}
		Map<String, JSNode> properties = new HashMap<>();
		String propertyName = "props";
		if (fVueOptions.containsKey(propertyName)) {
			IParseNode eNode = fVueOptions.get(propertyName);
			if (eNode instanceof JSObjectNode) {
				properties.putAll(((JSObjectNode) eNode).getProperties());
			}
		}
		return properties;
	}
	
	public Map<String, JSNode> getComputeAttrs() {
		if (fVueOptions == null) {
			return Collections.emptyMap();
		}
		Map<String, JSNode> attrs = new HashMap<>();
		String propertyName = "computed";
		if (fVueOptions.containsKey(propertyName)) {
			IParseNode eNode = fVueOptions.get(propertyName);
			if (eNode instanceof JSObjectNode) {
				Map<String, JSNode> properties = ((JSObjectNode) eNode).getProperties();
				for (String property : properties.keySet()) {
					JSNode value = properties.get(property);
					// Computed functions map to their first return node, or to an empty node at
					// the function's start when they have no return, so each name still points at
					// a location; other values are kept as they are.
					if (value instanceof JSMethodNode || value instanceof JSFunctionNode) {
						JSFunctionNode fnNode = (JSFunctionNode) value;
						if (fnNode.getReturnNodes().isEmpty()) {
							 attrs.put(property, new JSEmptyNode(fnNode.getStartingOffset()));
						} else {
							attrs.put(property, fnNode.getReturnNodes().get(0));
						}
					} else {
						attrs.put(property, value);
					}
				}
				return attrs;
			}
		}
		return attrs;
	}
	
	/**
	 * A null option is ignored and any earlier options stay in place.
	 */
	public void setVueOption(JSObjectNode option) {
		if (option != null) {
			fVueOptions = option.getProperties();
		}
	}
	
	public VuePage getPage() {
		return fVuePage;
	}
	
	/**
	 * Later sections overwrite earlier ones on a name clash, so a method wins over a prop, a prop
	 * over a computed value, and a computed value over data.
	 */
	public Map<String, JSNode> getAllDeclarations() {
		Map<String, JSNode> result = new HashMap<>();
		result.putAll(getDatas());
		result.putAll(getComputeAttrs());
		result.putAll(getProperties());
		result.putAll(getMethods());
		return result;
	}
}

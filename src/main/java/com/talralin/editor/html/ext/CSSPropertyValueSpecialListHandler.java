/*
 * Proposes CSS property values. With a property name set, it offers that property's indexed
 * values. Without one, it offers the values of every property, gathered once into a static cache.
 * It also infers the property name from a JavaScript call, either from the call node itself or
 * from one of its arguments. It reports the index types of a named property. The query helper is
 * created on each computation, which getPropNameTypes depends on.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.common.extensions.ISpecialListHandler;
import com.talralin.editor.css.contentassist.CSSIndexQueryHelper;
import com.talralin.editor.css.contentassist.model.PropertyElement;
import com.talralin.editor.css.contentassist.model.ValueElement;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.FunctionTypeElement;
import com.talralin.editor.js.contentassist.model.ParameterElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.htmlext.IPropNameAware;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * CSSPropertyValueSpecialListHandler
 * This handler handles style attribute CSS style property's values completion.
 * 
 */

public class CSSPropertyValueSpecialListHandler extends
		CommonSpecialListHandler
		implements ISpecialListHandler, IPropNameAware {

	/**
	 * Values of all properties keyed by value name, shared and never cleared here. When properties
	 * share a value name, the last description read is kept.
	 */
	private static Map<String, String> allPropValues = new HashMap<String, String>();
	private String propName = null;
	/**
	 * Null until doComputeSpecialProposals has run once.
	 */
	private CSSIndexQueryHelper queryHelper;
	
	/*
	 * Proposes the values of the current property, or the values of all
	 * properties when no property name is set
	 */
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange,
			Set<ICompletionProposal> result, boolean isHTML) {
		queryHelper = CSSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		Map<String, String> resultMap = new HashMap<String, String>();
		if (StringUtil.isEmpty(propName)) {
			if (allPropValues.isEmpty()) {
				List<PropertyElement> props = queryHelper.getProperties();
				if (!CollectionsUtil.isEmpty(props)) {
					for (PropertyElement prop : props) {
						List<ValueElement> values = prop.getValues();
						if (!CollectionsUtil.isEmpty(values)) {
							for (ValueElement value : values) {
								allPropValues.put(value.getName(), value.getDescription());
							}
						}
					}
				}
			}
			// The shared cache itself becomes the proposal source.
			resultMap = allPropValues;
		} else {
			PropertyElement prop = queryHelper.getProperty(propName);
			if (prop != null) {
				List<ValueElement> values = prop.getValues();
				if (!CollectionsUtil.isEmpty(values)) {
					for (ValueElement value : values) {
						resultMap.put(value.getName(), value.getDescription());
					}
				}
			}
		}
		addProposals(repalceRange, result, resultMap, Completion.Type.ATTRIBUTE, -1, isHTML);
		// Clears the name so the next call without setPropName proposes all values.
		setPropName(null);
	}

	@Override
	public void setPropName(String propName) {
		this.propName = propName;
	}

	/*
	 * get the name of the current CSS property in the document
	 */
	@Override
	public String inferrerPropName(JSNode equalsNode) {
		if (equalsNode == null) {
			return "";
		}
		if (equalsNode instanceof JSInvokeNode) {
			// The node is the call itself: the property name is its first argument
			JSInvokeNode ivkNode = (JSInvokeNode) equalsNode;
			// For a call node, the property name is read from the argument at index 0.
			JSArgumentsNode argsNode = (JSArgumentsNode) ivkNode.getArguments();
			return ParseUtil.inferrerArgValue(argsNode, 0);
		} else if (equalsNode.getParent() instanceof JSArgumentsNode) {
			// The node is a call argument: the property name is the argument
			// whose parameter is typed "cssPropertyString"
			JSArgumentsNode argsNode = (JSArgumentsNode) equalsNode.getParent();
			if (argsNode.getParent() instanceof JSInvokeNode) {
				JSInvokeNode ivkNode = (JSInvokeNode) argsNode.getParent();
				// Infers the types of the called expression in the scope at the call's start.
				JSScope scope = ParseUtil
						.getScopeAtOffset(ivkNode, ivkNode.getStartingOffset());
				JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(
						scope, getProject(), getDocument());
				inferrer.visit((JSNode) ivkNode.getExpression());
				List<TypeElement> types = inferrer.getTypes();
				for (TypeElement type : types) {
					if (type instanceof FunctionTypeElement) {
						FunctionTypeElement funcType = (FunctionTypeElement) type;
						FunctionElement func = funcType.toFunction();
						if (func != null) {
							int index = 0;
							// Returns the argument at the position of the first parameter typed
							// "cssPropertyString". For example, if the second parameter has that
							// type, the argument at index 1 is returned.
							for (ParameterElement param : func.getParameters()) {
								if (param.getTypes().contains(
										"cssPropertyString")) {
									return ParseUtil.inferrerArgValue(argsNode,
											index);
								}
								index++;
							}
						}
					}
				}
				// An empty string means no parameter of any inferred function type matched.
				return "";
			}
		}
		return "";
	}

	/*
	 * Get the type details for the specific style property
	 */
	@Override
	public List<String> getPropNameTypes(String propName) {
		// Returns null for an empty name, an unknown property, or an index helper never created.
		if (StringUtil.isNotEmpty(propName)) {
			PropertyElement propEl = queryHelper.getProperty(propName);
			if (propEl != null) {
				return propEl.getTypes();
			}
		}
		return null;
	}
}

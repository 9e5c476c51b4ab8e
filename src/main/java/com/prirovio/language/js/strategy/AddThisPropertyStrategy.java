/*
 * Offers member proposals after a dot and for "this". With a non-empty location.context, it infers
 * the types of the left side of the property access. It then offers their properties, or falls
 * back to the indexed members of the named type and its ancestors. Without context, the top level
 * is treated as Window. Inside a function, it finds the function "this" belongs to and gathers
 * sibling functions whose name has the same dotFirst part. It then turns each this-assignment in
 * their bodies into a proposal typed by inferring the assigned value. Finally it adds Object
 * members and the index helper's cached proposals.
 */
package com.prirovio.language.js.strategy;

import com.talralin.build.util.AssistHelper;
import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.ThisAssignmentCollector;
import com.talralin.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSAssignmentNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.index.core.Index;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.js.LocationInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddThisPropertyStrategy extends CommonStrategy {
	

	/**
	 * Queries the index for the members of the type plus its ancestor types. An empty member
	 * collection adds nothing.
	 */
	private void addTypeProposals(Collection<ICompletionProposal> result, int offset, String type) {
		List<String> clazzList = new ArrayList();
		clazzList.add(type);
		List<String> parentClazzList = indexHelper.getTypeAncestorNames(getIndex(), type);
		if (!CollectionsUtil.isEmpty(parentClazzList)) {
			clazzList.addAll(parentClazzList);
		}

		Collection<PropertyElement> properties = indexHelper.getTypeMembers(getIndex(), clazzList);
		if (CollectionsUtil.isEmpty(properties)) {
			return;
		}
		for (PropertyElement property : properties) {
			result.add(createCompletion(property));
		}
	}

	@Override
	protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
		AssistHelper.checkState();
		if (StringUtil.isNotEmpty(location.context)) {

			JSAssistNodeTypeInferrer infer = new JSAssistNodeTypeInferrer(ParseUtil.getGlobalScope(location.activeNode),
					getProject(),getDocument());
			// The context type must be set before getTypes, which is called below on the access's
			// left side.
			infer.setContextType(location.context);
			JSGetPropertyNode getPropertyNode = ParseUtil.getGetPropertyNode(location.activeNode, location.statement);
			// Without a property-access node in the current statement there is nothing to
			// complete, so no proposals are added.
			if (getPropertyNode == null) {
				return;
			}
			List<TypeElement> types = infer.getTypes(getPropertyNode.getLeftHandSide());
			for (TypeElement type : types) {
				// A type that carries its own properties is used directly. Any other type is
				// resolved by name through the index. Passing -1 gives the same default priority
				// as createCompletion(property).
				if (type.hasProperties()) {
					for (PropertyElement property : type.getProperties()) {
						result.add(createCompletion(property, -1));
					}

				} else {
					addTypeProposals(result, offset, type.getName());
				}
			}
		} else {
			IParseNode activeNode = location.activeNode;
			if (activeNode instanceof JSParseRootNode) {
				// A root active node means the caret is outside any function, so "this" is
				// completed as Window.
				addTypeProposals(result, offset, "Window");
				return;
			} else {
				// inside a function: resolve the function that "this" belongs to
				JSFunctionNode currentFunctionNode = ParseUtil.getContainerFunction((JSNode) activeNode);
				String functionName = ParseUtil.getFunctionName(currentFunctionNode);
				if (functionName != null) {
					functionName = StringUtil.dotFirst(functionName).trim();
					// An empty name is treated as no name, so only the current function itself is
					// analysed.
					if (functionName.length() == 0) {
						functionName = null;
					} else if ("this".equals(functionName)) {
						// When the name's dotFirst part is "this", the function is itself assigned
						// through this. In that case the search climbs one enclosing function and
						// uses that function's name instead.
						currentFunctionNode = ParseUtil.getContainerFunction(currentFunctionNode);
						functionName = ParseUtil.getFunctionName(currentFunctionNode);
						if (functionName != null) {
							functionName = StringUtil.dotFirst(functionName).trim();
						}
					}
				}

				List<JSFunctionNode> functionsToAnalyze = Collections.<JSFunctionNode>emptyList();
				if (functionName != null) {
					// find all sibling functions that are declared or assigned under the same name
					IParseNode parent = currentFunctionNode.getParent();
					// When the parent has node type 1, the search climbs one more level. Type 1 is
					// the same type whose children are cast to JSAssignmentNode below, so siblings
					// are then looked for among that node's parent's children.
					if (parent.getNodeType() == 1) {
						parent = parent.getParent();
					}

					IParseNode[] children = parent.getChildren();
					functionsToAnalyze = new LinkedList<JSFunctionNode>();
					String childName;
					// A sibling matches when it is a function declaration named by its name node,
					// or a type-1 node whose right side is a function named by its left side. In
					// both cases the child name's dotFirst part must equal functionName.
					for (int i = 0; i < children.length; i++) {
						childName = null;

						IParseNode childNode = children[i];
						JSFunctionNode jsFunctionNode = null;
						if (childNode instanceof JSFunctionNode) {
							jsFunctionNode = (JSFunctionNode) childNode;

							childName = jsFunctionNode.getNameNode().getName();
						} else if (childNode.getNodeType() == 1) {
							JSAssignmentNode assignmentNode = (JSAssignmentNode) childNode;
							IParseNode rightHandSide = assignmentNode.getRightHandSide();
							if (rightHandSide instanceof JSFunctionNode) {
								jsFunctionNode = (JSFunctionNode) rightHandSide;
								childName = ParseUtil.getAssignmentLeftNodeName(assignmentNode);
							}
						}
						if (childName != null && jsFunctionNode != null && StringUtil.dotFirst(childName).equals(functionName)) {
							functionsToAnalyze.add(jsFunctionNode);
						}
					}

				} else if (currentFunctionNode != null) {
					// For a function with no usable name, only that function is analysed. If there
					// is no container function either, the list stays empty.
					functionsToAnalyze = Arrays.asList(currentFunctionNode);
				}

				// collect the this.xxx assignments of each function
				for (JSFunctionNode function : functionsToAnalyze) {
					AssistHelper.checkState();
					// 寻求成员访问'this'
					ThisAssignmentCollector collector = new ThisAssignmentCollector();
					((JSNode) function.getBody()).accept(collector);
					List<JSAssignmentNode> assignments = collector.getAssignments();
					if (CollectionsUtil.isEmpty(assignments)) {
						continue;
					}

					JSScope globalScope = ParseUtil.getGlobalScope(location.activeNode);
					// Without a global scope this function's assignments are skipped. The scope at
					// the caret, not the function's own scope, is used for inferring value types.
					if (globalScope == null) {
						continue;
					}
					JSScope localScope = globalScope.getScopeAtOffset(offset);

					Index index = getIndex();
					URI uri = getURI();
					String typeName = StringUtil.concat(ParseUtil.getNestedFunctionTypeName(function) + "#" + "this");

					for (JSAssignmentNode assignment : assignments) {
						IParseNode lhs = assignment.getLeftHandSide();
						IParseNode rhs = assignment.getRightHandSide();

						// The proposal's name is the text of the left side's last child, the
						// member after "this".
						String name = lhs.getLastChild().getText();

						// infer the type of the assigned value
						JSAssistNodeTypeInferrer nodeInferrer = new JSAssistNodeTypeInferrer(localScope, getProject(),
								getDocument());
						((JSNode) rhs).accept(nodeInferrer);
						List<String> types = nodeInferrer.getTypeNames();

						PropertyElement property = new PropertyElement();
						// Any "Function" among the inferred types makes the element a
						// FunctionElement, so createCompletion marks it as a function. Every
						// inferred type name is still added to it.
						if (CollectionsUtil.isNotEmpty(types) && types.contains("Function")) {
							property = new FunctionElement();
						}
						property.setName(name);
						if (!CollectionsUtil.isEmpty(types)) {
							for (String type : types) {
								property.addType(type);
							}
						}
						result.add(createCompletion(property));
					}
				}

				// add Object members and the cached proposals
				addTypeProposals(result, offset, "Object");
				// Object members and the cached proposals are added in every non-root, no-context
				// case, even when no this-assignment was found.
				result.addAll(indexHelper.getAllCacheProposals(getIndex()));
			}

		}

	}

    @Override
    public List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset) {
        return null;
    }	
}

/*
 * Works out which types, and which known values, are expected at a target node of a JavaScript
 * syntax tree by walking the nodes around it. Visit methods for assignments, call and constructor
 * arguments, equality tests, typeof, import from-clauses and default exports each add expected
 * type names to one shared map. Identifiers, property accesses and other visited nodes have their
 * own types inferred through a fresh JSAssistNodeTypeInferrer and the query helper. The types that
 * own a matched property or function are gathered in a separate set. Callers build it with the
 * target, let the walker visit, then read getTypeValues and getParentTypes.
 */
package com.talralin.editor.js.inferencing;

import com.talralin.build.util.AssistHelper;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.FunctionTypeElement;
import com.talralin.editor.js.contentassist.model.ParameterElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.contentassist.model.ValueElement;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSAssignmentNode;
import com.talralin.editor.js.parsing.ast.JSBinaryBooleanOperatorNode;
import com.talralin.editor.js.parsing.ast.JSConstructNode;
import com.talralin.editor.js.parsing.ast.JSExportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSFromClauseNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSPreUnaryOperatorNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;
import com.talralin.editor.js.parsing.lexer.JSTokenType;
import com.talralin.index.core.Index;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSCurrentNodeTypeInferrer extends JSTreeWalker
{
	/**
	 * Compared by identity, not by text or offset, so it must be the very node instance found in
	 * the visited tree.
	 */
	private JSNode targetNode = null;
	private Set<String> parentTypes = new HashSet<>();
	/**
	 * Maps an expected type name to its allowed values, or to null when only the type is known; a
	 * later put for the same name replaces the earlier list.
	 */
	private Map<String, List<ValueElement>> valueTypes = null;
	private JSScope _scope = null;
	private JSIndexQueryHelper _queryHelper = null;

	private Project _project;

	private TextDocument _document;

	public JSCurrentNodeTypeInferrer(JSScope scope, Project project, TextDocument document, JSIndexQueryHelper queryHelper, JSNode targetNode)
	{
		this._scope = scope;
		this._project = project;
		this._document = document;
		this._queryHelper = queryHelper;
		this.targetNode = targetNode;
		parentTypes.clear();
		valueTypes = new HashMap<>();
	}

	@Override
	public void visit(JSIdentifierNode node)
	{
		addType(node);
	}
	
   @Override
	protected void visitChildren(JSNode node)
	{
		// Records the node's own inferred types without calling the superclass, so children are
		// not walked through this path.
		addType(node);
	}
    				

	@Override
	public void visit(JSFromClauseNode node)
	{
		if (getProject() != null)
		{
			// A module specifier expects a URI string, and QuickApp projects also accept a module
			// string; without a project nothing is recorded.
			valueTypes.put("ModuleURIString", null);
			if (getProject().hasNature("QuickApp"))
			{
				valueTypes.put("ModuleString", null);
			}
		}
	}

	@Override
	public void visit(JSExportDeclarationNode node)
	{
		// The else-if means a default export in a QuickApp project yields only _PageOptions, even
		// inside a Vue file.
		if (node.isDefault() && getProject() != null && getProject().hasNature("QuickApp")){
			valueTypes.put("_PageOptions", null );
		} else if ("source.vue.html".equals(getDocument().getScope())){ // Vue.js single-file components
			valueTypes.put("ComponentOptions", null);
			
			// UniApp App.vue with export default{} will get in here
			if (getProject() != null && getProject().hasNature("UniApp_Vue")){
				URI relative = getProject().getRelativeDocumentPath(getDocument().getURI());
				// Only the App.vue at the project root matches, since the relative path must be
				// exactly that name.
				if (relative != null && relative.toString().equals("App.vue")){
					valueTypes.put("UniAppOptions", null);
				}
			}
		}
	}

	@Override
   public void visit(JSNameValuePairNode node)
	{
		super.visit(node);
	}

	private void addType(JSNode node)
	{	
		AssistHelper.checkState();
		
		if (node != null)
		{
			JSAssistNodeTypeInferrer nodeTypeInferrer = new JSAssistNodeTypeInferrer(_scope, getProject(), getDocument(), _queryHelper);
			switch (node.getNodeType())
			{
				// For a.b, the types of a are inferred, member b is looked up on each, and every
				// declared type name of each match is stored with that member's values. Each type
				// of a is added to parentTypes even when no member matched.
				case 48: // get-property node
					JSGetPropertyNode getPropertyNode = (JSGetPropertyNode)node;
					String memberName = getPropertyNode.getRightHandSide().getText();
					List<TypeElement> types = nodeTypeInferrer.getTypes(getPropertyNode.getLeftHandSide());
					for (TypeElement type : types)
					{
						Collection<PropertyElement> properties = _queryHelper.getTypeMembers(getIndex(), type.getName(), memberName);
						for (PropertyElement prop : properties)
						{
							for (String typeName : prop.getTypeNames()) {
								valueTypes.put(typeName, prop.getValues());
							}
						}
						parentTypes.add(type.getName());
					}
					break;
				default:
					// Any other node contributes its inferred type names, with no values.
					for (TypeElement type : nodeTypeInferrer.getTypes(node))
					{
						valueTypes.put(type.getName(), null);
					}
			}
		}
	}

	@Override
	public void visit(JSAssignmentNode node)
	{		    			
		//we just need calculate assign value      			        		
		if (node.getRightHandSide() == targetNode)
		{
			// For x = target, the value is expected to have x's types.
			addType((JSNode) node.getLeftHandSide());
		}
	}

	@Override
	public void visit(JSArgumentsNode node)
	{
		// Counts the arguments before the one containing the target's start offset, so in f(a, b)
		// with the target in b the index is 1. A null target gives 0, and if no argument contains
		// it the index equals the argument count.
		int arguIndex = 0;
		for (IParseNode child : node.getChildren())
		{
			if (targetNode == null || child.contains(targetNode.getStartingOffset()))
			{
				break;
			}
			else
			{
				arguIndex++;
			}
		}
		IParseNode ivkNode = node.getParent();
		IParseNode callExpr = null;
		if (ivkNode instanceof JSInvokeNode)
		{
			JSInvokeNode ivkNode1 = (JSInvokeNode) ivkNode;
			callExpr = ivkNode1.getExpression();
		}
		else if (ivkNode instanceof JSConstructNode)
		{
			JSConstructNode ivkNode1 = (JSConstructNode) ivkNode;
			callExpr = ivkNode1.getExpression();
		}
		
		// Only invoke and construct parents give a callee; otherwise nothing is recorded.
		if (callExpr != null)
		{
			JSAssistNodeTypeInferrer nodeTypeInferrer = new JSAssistNodeTypeInferrer(_scope, getProject(), getDocument(), _queryHelper);
			List<TypeElement> types = nodeTypeInferrer.getTypes(callExpr);
			
			for (TypeElement type : types)
			{
				if (type instanceof FunctionTypeElement)
				{
					FunctionTypeElement funcType = (FunctionTypeElement) type;
					FunctionElement func = funcType.toFunction();
					if (func != null)
					{
						// An index past the declared parameters, such as an extra argument, adds
						// no types, but the function's owning type is still added below.
						if (func.getParameters().size() > arguIndex)
						{
							ParameterElement param = func.getParameters().get(arguIndex);
							List<String> typeNames = param.getTypes();
							for (String typeName : typeNames)
							{
								valueTypes.put(typeName, param.getValues());
							}
						}
						
						parentTypes.add(func.getOwningType());
					}
				}
			}
		}
	}

	@Override
	public void visit(JSBinaryBooleanOperatorNode node)
	{		
		JSTokenType token = JSTokenType.get((String) node.getOperator().value);
		
		switch (token)
		{
			case EQUAL_EQUAL:
			case EXCLAMATION_EQUAL:
			case EQUAL_EQUAL_EQUAL:
			case EXCLAMATION_EQUAL_EQUAL:
				// Only when the target is the right-hand side of ==, !=, === or !== does it take
				// the left side's types; every other operator adds nothing.
				if (node.getRightHandSide() == targetNode)
				{
					addType((JSNode) node.getLeftHandSide());
				}
				break;
			default:
				break;
		}		
	} 
	    	
	@Override
	public void visit(JSPreUnaryOperatorNode node)
	{
		if (node.getNodeType() == 56) // typeof operator
		{
			// The operand of typeof is expected to be compared against a type string, so that name
			// is recorded with no values.
			valueTypes.put("TypeString", null);
		}
	} 
	
	public Collection<String> getParentTypes()
	{
		// Returns the live set, so later visits change what callers already hold.
		return parentTypes;
	}
	
	public Map<String, List<ValueElement>> getTypeValues()
	{
		// Returns the live map rather than a copy.
		return valueTypes;
	}

	/**
	 * Null without a project, as the query helper then looks in the core types only.
	 */
	public Index getIndex()
	{
		return (getProject() == null) ? null : getProject().getIndex();
	}
	
	public java.net.URI getLocation()
	{
		// Unlike the other accessors, this reads the document field directly and does not check it
		// for null.
		return _document.getURI();		
	}

	public TextDocument getDocument()
	{
		return _document;
	}
	
	public Project getProject() {
		return _project;
	}
}

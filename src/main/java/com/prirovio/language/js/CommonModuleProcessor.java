/*
 * Builds content-assist type descriptions for one JavaScript module and writes HTML tag, attribute
 * and event entries for Vue components into the project index. processModule is the entry point.
 * When the scope has a `module` global it infers the members of module.exports and
 * module.exports.data. Otherwise it walks the top-level export declarations and turns an exported
 * object literal's data, globalData, props, computed, methods and components, or a `new
 * Vuex.Store({...})` argument's state, actions and mutations, into TypeElements whose names start
 * with the module id. Components go through indexComponents and indexVueComponent, which read the
 * imported file's props type back from the index, while the static helpers index component
 * objects, emitted events and the fixed router tags directly as a side effect.
 */
package com.prirovio.language.js;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.html.contentassist.index.HTMLIndexWriter;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import com.talralin.editor.js.contentassist.inferencing.JSAssistSymbolTypeInferrer;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.contentassist.model.UserAgentElement;
import com.talralin.editor.js.contentassist.model.ValueElement;
import com.talralin.editor.js.inferencing.JSObjectPropertiesCollector;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.talralin.editor.js.parsing.JSParseState;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSArrayNode;
import com.talralin.editor.js.parsing.ast.JSComputedPropertyNode;
import com.talralin.editor.js.parsing.ast.JSConstructNode;
import com.talralin.editor.js.parsing.ast.JSExportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSFromClauseNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSImportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSMethodNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.ast.JSSpreadElementNode;
import com.talralin.editor.js.parsing.ast.JSStatementsNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.editor.js.sdoc.model.DocumentationBlock;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;
import com.prirovio.core.utils.CollectionsUtil;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.html.VueInstance;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Path;

/**
 * Has no fields, so one instance can serve any number of documents; subclasses can override
 * getModuleId and indexComponents to change naming or component indexing.
 */
public class CommonModuleProcessor implements IModuleProcessor
{
	/**
	 * Every type name built in processModule starts with this id, e.g. an id of src/store gives
	 * src/store.exports and src/store.exports.state; indexVueComponent calls
	 * JSTypeUtil.getModuleId itself, so an override here does not change the names it looks up.
	 */
	protected String getModuleId(Project project, TextDocument document)
	{
		return JSTypeUtil.getModuleId(project.getURI(), document.getURI());
	}
	
	@Override
	public List<TypeElement> processModule(Project project, JSScope globals,IParseNode node,TextDocument document)
	{
		List<TypeElement> typeElementList = new ArrayList<TypeElement>();
		// Without a global scope there is nothing to infer from, so the result is empty and does
		// not even contain the exports type.
		if(globals==null){
			return typeElementList;
		}
		String moduleId = getModuleId(project, document);
		TypeElement moduleExportsType = new TypeElement();
		// Marked internal and named after the module so other documents can find this module's
		// exports by name in the index.
		moduleExportsType.setName(moduleId+".exports");
		moduleExportsType.setIsInternal(true);
		// A `module` symbol selects the CommonJS path; because the export-declaration walk sits in
		// the else branch, a file that has both only gets the CommonJS treatment.
		JSPropertyCollection module = globals.getSymbol("module");
		if(module!=null)
		{
			JSAssistSymbolTypeInferrer infer = new JSAssistSymbolTypeInferrer(globals, project, document, false);
			JSPropertyCollection temp = infer.getSymbolProperty(module, "exports");
			if(temp!=null)
			{
				// Clears the types and visited flag held on the exports property before the
				// element is requested, so the following getSymbolPropertyElement call works from
				// reset state instead of whatever an earlier pass left there.
				temp.clearTypes();
				temp.setVisited(false);
			}
			PropertyElement exports = infer.getSymbolPropertyElement(module, "exports");
			if(exports!=null)
			{
				// getTypeElements takes no argument and is read straight after
				// getSymbolPropertyElement on the same inferrer, so it reflects that call; every
				// property of every returned type is copied flat into the exports type.
				List<TypeElement> types = infer.getTypeElements();
				if(!types.isEmpty())
				{
					for(TypeElement type:types)
					{
						for(PropertyElement prop:type.getProperties())
						{
							moduleExportsType.addProperty(prop);
						}
					}
				}
			}
			// Looks up module.exports.data through the same property collection that was reset
			// above.
			JSPropertyCollection data = infer.getSymbolProperty(temp, "data");
			if(data!=null)
			{
				// Only a single object-literal value is inferred as a node; any other shape, such
				// as two assignments or a non-object value, falls through to symbol inference in
				// the else branch.
				if((data.getValues().size()==1)&&(data.getValues().get(0) instanceof JSObjectNode))
				{
					JSAssistNodeTypeInferrer typeInfer=new JSAssistNodeTypeInferrer(globals,project,document);
					JSNode dataNode = (JSNode) data.getValues().get(0);
		        	List<TypeElement> datatypes = typeInfer.getTypes(dataNode);
		        	TypeElement exportDataType = new TypeElement();
		        	exportDataType.setIsInternal(true);
		        	// This data type is marked internal, while the one built in the fallback
		        	// branch below is not.
		        	exportDataType.setName(moduleId+".exports.data");
		        	if(!datatypes.isEmpty())
					{
		        		for(TypeElement type:datatypes)
						{
							for(PropertyElement prop:type.getProperties())
							{
								exportDataType.addProperty(prop);
							}
						}
					}
		        	typeElementList.add(exportDataType);
				}
				else
				{
					// Same call-then-read order as for exports: the element request fills the
					// inferrer's type list that getTypeElements returns next.
					PropertyElement dataexports = infer.getSymbolPropertyElement(temp, "data");
					if(dataexports!=null)
					{
						List<TypeElement> datatypes = infer.getTypeElements();
						TypeElement exportDataType = new TypeElement();
						exportDataType.setName(moduleId+".exports.data");
						if(!datatypes.isEmpty())
						{
							for(TypeElement type:datatypes)
							{
								for(PropertyElement prop:type.getProperties())
								{
									exportDataType.addProperty(prop);
								}
							}
						}
						typeElementList.add(exportDataType);
					}
				}
			}
		}
		else if(node instanceof JSParseRootNode){
			JSParseRootNode root = (JSParseRootNode) node;
			for(IParseNode child : root.getChildren())
			{
				if(child instanceof JSExportDeclarationNode){
					JSExportDeclarationNode exportNode = (JSExportDeclarationNode) child;
					DocumentationBlock vue_doc = null;
					// Only a default export contributes its documentation block; vue_doc stays
					// null for named exports and is reused below for the props type.
					if(exportNode.isDefault())
					{
						vue_doc = exportNode.getDocumentation();
						if(vue_doc!=null)
						{
							JSTypeUtil.applyVueDoc(moduleExportsType, vue_doc, false);
						}
					}
					IParseNode eNode = exportNode.getFirstChild();
					eNode = ParseUtil.getEqualsExpressNode(eNode);
					// A fresh node inferrer per export; the same instance is reused for data,
					// globalData and the Vuex state further down.
					JSAssistNodeTypeInferrer typeInfer=new JSAssistNodeTypeInferrer(globals,project,document);
					List<TypeElement> types = typeInfer.getTypes(eNode);
					if(!types.isEmpty())
					{
						// Types that arrive without their own members are expanded by looking up
						// their members in the project index by type name; types with members are
						// copied directly.
						JSIndexQueryHelper indexHelper = project.getJSIndexQueryHelper(document);
						for(TypeElement type:types)
						{
							if(type.hasProperties())
							{
								for(PropertyElement prop:type.getProperties())
								{
									
									moduleExportsType.addProperty(prop);
								}
							}
							else
							{
								Collection<PropertyElement> properties = indexHelper.getTypeMembers(project.getIndex(), type.getName());
								for(PropertyElement prop:properties)
								{
									moduleExportsType.addProperty(prop);
								}
							}
						}
						// Added only when inference produced at least one type; the same object is
						// appended again at the end of the method.
						typeElementList.add(moduleExportsType);
					}
					
					if(eNode instanceof JSObjectNode){
						JSObjectNode objNode = (JSObjectNode) eNode;
						// The collector maps each top-level key of the exported object to its
						// value node, so the containsKey checks below test for option names such
						// as data or props.
						JSObjectPropertiesCollector properties = new JSObjectPropertiesCollector();
						properties.visit(objNode);
						Map<String, JSNode> objproperties = properties.getProperties();
						// For `data` the properties of every inferred type are merged into one
						// moduleId.exports.data type, matching the name the CommonJS branch uses.
						if(objproperties.containsKey("data"))
			        	{
			        		JSNode dataNode = objproperties.get("data");
			        		List<TypeElement> datatypes = typeInfer.getTypes(dataNode);
			        		TypeElement exportDataType = new TypeElement();
			        		exportDataType.setName(moduleId+".exports.data");
			        		if(!datatypes.isEmpty())
    	        			{
    	        				for(TypeElement type:datatypes)
    	        				{
    	        					for(PropertyElement prop:type.getProperties())
    	        					{
    	        						exportDataType.addProperty(prop);
    	        					}
    	        				}
    	        			}
    	        			typeElementList.add(exportDataType);
			        	}
			        	if(objproperties.containsKey("globalData"))
			        	{
			        		JSNode globalDataNode = objproperties.get("globalData");
			        		TypeElement exportGlobalDataType = new TypeElement();
			        		exportGlobalDataType.setName(moduleId+".exports.globalData");
			        		List<TypeElement> globalDataTypes = typeInfer.getTypes(globalDataNode);
			        		if(!globalDataTypes.isEmpty())
    	        			{
    	        				for(TypeElement type:globalDataTypes)
    	        				{
    	        					for(PropertyElement prop:type.getProperties())
    	        					{
    	        						exportGlobalDataType.addProperty(prop);
    	        					}
    	        				}
    	        			}
			        		typeElementList.add(exportGlobalDataType);
			        	}
			        	// Created for every exported object, with any props documented in the
			        	// default export's doc block applied first; it is only added to the result
			        	// when a props key exists.
			        	TypeElement exportPropType = new TypeElement();
			        	exportPropType.setName(moduleId+".exports.props");
			        	if(vue_doc!=null)
						{
							JSTypeUtil.applyVueDoc(exportPropType, vue_doc, true);
						}
			        	if(objproperties.containsKey("props"))
			        	{
			        		JSNode propNode = objproperties.get("props");
			        		if(propNode  instanceof JSObjectNode)
			        		{
			        			// The object node is iterated directly; only name-value entries
			        			// count, so spread entries inside props are skipped.
			        			for(IParseNode propNameNode:propNode)
			        			{
			        				if(propNameNode instanceof JSNameValuePairNode)
			        				{
			        					JSNameValuePairNode nameValueNode = (JSNameValuePairNode) propNameNode;
			        					IParseNode nameNode = nameValueNode.getName();
			        					String propName = nameNode.getText();
			        					// A quoted key uses its unquoted string, e.g. `'user-id':
			        					// String` yields a property named user-id, while an
			        					// identifier key uses its text.
			        					if(nameNode instanceof JSStringNode)
			        					{
			        						propName = ((JSStringNode)nameNode).getString();
			        					}
			        					// Reuses a property already created from the doc block, so
			        					// declared types are added to the documented ones instead
			        					// of producing a duplicate.
			        					PropertyElement prop = exportPropType.getProperty(propName);
			        					if(prop==null)
			        					{
			        						prop = new PropertyElement();
			        						prop.setName(propName);
			        						exportPropType.addProperty(prop);
			        					}
			        					if(nameValueNode.getValue() instanceof JSObjectNode)
			        					{
			        						JSObjectNode propDescNode = (JSObjectNode) nameValueNode.getValue();
			        						JSObjectPropertiesCollector descCollector = new JSObjectPropertiesCollector();
			        						descCollector.visit(propDescNode);
			        						Map<String, JSNode> desc = descCollector.getProperties();
			        						if(desc.containsKey("type"))
			        						{
			        							JSNode type = desc.get("type");
			        							// Only a bare identifier type is recorded, e.g. `{
			        							// type: Number }` adds Number; an array such as
			        							// `[String, Number]` adds no type.
			        							if(type instanceof JSIdentifierNode)
			        							{
			        								prop.addType(type.getText());
			        							}
			        						}
			        						
			        					}
			        					else if(nameValueNode.getValue() instanceof JSIdentifierNode)
			        					{
			        						JSIdentifierNode typeNode = (JSIdentifierNode) nameValueNode.getValue();
			        						prop.addType(typeNode.getText());
			        					}
			        				}
			        			}
			        		}
			        		// Added even when props is not an object literal, in which case only
			        		// doc-derived properties are present.
			        		typeElementList.add(exportPropType);
			        	}
			        	if(objproperties.containsKey("components"))
			        	{
			        		JSNode compNode = objproperties.get("components");
			        		if(compNode instanceof JSObjectNode)
			        		{
			        			JSObjectNode comps = (JSObjectNode) compNode;
			        			// The components map is handed to indexComponents, which writes
			        			// HTML tags to the index instead of adding types to the result.
			        			indexComponents(project, document, root, comps);
			        		}
			        	}
			        	if(objproperties.containsKey("computed"))
			        	{
			        		JSNode computedNode = objproperties.get("computed");
			        		// Computed members go onto a type named plainly Vue, not prefixed by
			        		// the module id.
			        		TypeElement vueType = new TypeElement();
		        	  		vueType.setName("Vue");
			        		if(computedNode instanceof JSInvokeNode)
			        		{
			        			JSInvokeNode invokeNode = (JSInvokeNode) computedNode;
			        			// Only a direct `computed: mapState([...])` is handled; each
			        			// string becomes a property whose name and type name are both that
			        			// string, e.g. mapState(['count']) adds property count of type
			        			// count.
			        			if("mapState".equals(invokeNode.getExpression().getText()))
			        			{
			        				JSArgumentsNode argsNode = (JSArgumentsNode)((JSInvokeNode) computedNode).getArguments();
				              	  	if((argsNode.getChildCount()==1)&&(argsNode.getChild(0) instanceof JSArrayNode))
				              	  	{
				              	  		JSArrayNode arrayNode = (JSArrayNode) argsNode.getChild(0);
				              	  		for(IParseNode state:arrayNode.getChildren())
	              	  					{
	              	  						if(state instanceof JSStringNode)
	              	  						{
	              	  							PropertyElement property = new PropertyElement();
	              	  							String name = ((JSStringNode) state).getString();
	              	  							property.setName(name);
	              	  							property.addType(name);
	              	  							vueType.addProperty(property);
	              	  						}
	              	  					}
				              	  	}
				              	  	// Added whenever the call is mapState, even if its argument
				              	  	// was not a single array and the type is still empty.
				              	  	typeElementList.add(vueType);
			        			}
			        		}
			        		else if(computedNode instanceof JSObjectNode)
			        		{
			        			
			        		}
			        	}
			        	if(objproperties.containsKey("methods"))
			        	{
			        		JSNode methodsNode = objproperties.get("methods");
			        		TypeElement vueType = new TypeElement();
		        	  		vueType.setName("Vue");
			        		if(methodsNode instanceof JSInvokeNode)
			        		{
			        			JSInvokeNode invokeNode = (JSInvokeNode) methodsNode;
			        			// A direct mapActions or mapMutations call with one array argument
			        			// turns each string into a function-typed member of the Vue type.
			        			if(("mapActions".equals(invokeNode.getExpression().getText()))||("mapMutations".equals(invokeNode.getExpression().getText())))
			        			{
			        				JSArgumentsNode argsNode = (JSArgumentsNode)((JSInvokeNode) methodsNode).getArguments();
				              	  	if((argsNode.getChildCount()==1)&&(argsNode.getChild(0) instanceof JSArrayNode))
				              	  	{
				              	  		JSArrayNode arrayNode = (JSArrayNode) argsNode.getChild(0);
				              	  		for(IParseNode state:arrayNode.getChildren())
	              	  					{
	              	  						if(state instanceof JSStringNode)
	              	  						{
	              	  							PropertyElement property = new FunctionElement();
	              	  							String name = ((JSStringNode) state).getString();
	              	  							property.setName(name);
	              	  							property.addType("Function");
	              	  							vueType.addProperty(property);
	              	  						}
	              	  					}
				              	  	}
				              	  	typeElementList.add(vueType);
			        			}
			        			
			        		}
			        		else if(methodsNode instanceof JSObjectNode)
			        		{
			        			// In the object form only spread entries are examined, so ordinary
			        			// methods written in the object are not added to the Vue type
			        			// here.
			        			JSObjectNode computedObjNode = (JSObjectNode) methodsNode;
			        			for(IParseNode method:computedObjNode.getChildren())
			        			{
			        				if(method instanceof JSSpreadElementNode)
			        				{
			        					// The first child of a spread element is the spread
			        					// expression, e.g. the mapActions call in
			        					// `...mapActions(['save'])`.
			        					method = method.getChild(0);
			        					if(method instanceof JSInvokeNode)
			        					{
			        						JSInvokeNode invokeMethodNode = (JSInvokeNode) method;
			        						if(("mapActions".equals(invokeMethodNode.getExpression().getText()))||("mapMutations".equals(invokeMethodNode.getExpression().getText())))
						        			{
			        							JSArgumentsNode methodArgsNode = (JSArgumentsNode) invokeMethodNode.getArguments();
			        							if((methodArgsNode.getChildCount()==1)&&(methodArgsNode.getChild(0) instanceof JSArrayNode))
					              	  			{
			        								JSArrayNode argsArrayNode = (JSArrayNode) methodArgsNode.getChild(0);
			        								for(IParseNode action:argsArrayNode.getChildren())
			        	              	  			{
			        	              	  				if(action instanceof JSStringNode)
			        	              	  				{
			        	              	  					PropertyElement property = new FunctionElement();
			        	              	  					String name = ((JSStringNode) action).getString();
			        	              	  					property.addType("Function");
			        	              	  					property.setName(name);
			        	              	  					vueType.addProperty(property);
			        	              	  				}
			        	              	  			}
			        							}
			        							else if((methodArgsNode.getChildCount()==1)&&(methodArgsNode.getChild(0) instanceof JSObjectNode))
					              	  			{
			        								JSObjectNode argsObjNode = (JSObjectNode) methodArgsNode.getChild(0);
			        								for(IParseNode action:argsObjNode.getChildren())
			        								{
			        									if(action instanceof JSNameValuePairNode)
			        									{
			        										PropertyElement property = new FunctionElement();
				        	              	  				String name = ((JSNameValuePairNode) action).getName().getText();
				        	              	  				property.addType("Function");
				        	              	  				property.setName(name);
				        	              	  				vueType.addProperty(property);
			        									}
			        								}
			        							}
			        							// Appended once per matching spread, so two mapping
			        							// spreads add the same Vue type object twice.
			        							typeElementList.add(vueType);
						        			}
			        					}
			        				}
			        			}
			        		}
			        	}
					}
					// Handles `new Vuex.Store({...})`: the first child of the construct node is
					// the constructor expression, and only the first argument is inspected when it
					// is an object literal.
					if(eNode instanceof JSConstructNode)
					{
						IParseNode propertyNode = eNode.getChild(0);
						if(propertyNode instanceof JSGetPropertyNode)
						{
							JSGetPropertyNode property = (JSGetPropertyNode) propertyNode;
							if(("Vuex".equals(property.getLeftHandSide().getText()))&&
									("Store".equals(property.getRightHandSide().getText())))
							{
								IParseNode argNode = ((JSConstructNode) eNode).getArguments();
								IParseNode objectNode = argNode.getChild(0);
								if(objectNode instanceof JSObjectNode)
								{
									JSObjectNode objNode = (JSObjectNode) objectNode;
									JSObjectPropertiesCollector properties = new JSObjectPropertiesCollector();
									properties.visit(objNode);
									Map<String, JSNode> objproperties = properties.getProperties();
									if(objproperties.containsKey("state"))
						        	{
										JSNode stateNode = objproperties.get("state");
										TypeElement exportStateType = new TypeElement();
										exportStateType.setName(moduleId+".exports.state");
										List<TypeElement> stateTypes = typeInfer.getTypes(stateNode);
										if(!stateTypes.isEmpty())
	        	        				{
	        	        					for(TypeElement type:stateTypes)
	        	        					{
	        	        						for(PropertyElement prop:type.getProperties())
	        	        						{
	        	        							exportStateType.addProperty(prop);
	        	        						}
	        	        					}
	        	        				}
										typeElementList.add(exportStateType);
						        	}
									if(objproperties.containsKey("actions"))
						        	{
										TypeElement exportActionsType = new TypeElement();
										exportActionsType.setName(moduleId+".exports.actions");
										JSNode actionNode = objproperties.get("actions");
										// An identifier value is followed through
										// ParseUtil.getEqualsExpressNode; if that leads to an
										// import declaration, the imported file is read by
										// handleVuexMethods.
										if(actionNode instanceof JSIdentifierNode)
										{
											actionNode = ParseUtil.getEqualsExpressNode(actionNode);
										}
										if(actionNode instanceof JSObjectNode)
										{
	        	        					for(IParseNode action:actionNode.getChildren())
	        	        					{
	        	        						if(action instanceof JSNameValuePairNode)
	        	        						{
	        	        							String methodName = "";
	        	        							// A null value marks shorthand method syntax such as
	        	        							// `fetch() {}`, whose name node is a JSMethodNode;
	        	        							// otherwise the entry counts only when the key is an
	        	        							// identifier and the value a function node, as in
	        	        							// `fetch: function () {}`.
	        	        							if(((JSNameValuePairNode)action).getValue()==null)
	        	        							{
	        	        								IParseNode nameNode = ((JSNameValuePairNode) action).getName();
	        	        								if(nameNode instanceof JSMethodNode)
	        	        								{
	        	        									JSMethodNode method = (JSMethodNode) nameNode;
	        	        									methodName = method.getMethodName();
	            	        								
	            	        							}
	        	        							}
	        	        							else
	        	        							{
	        	        								IParseNode nameNode = ((JSNameValuePairNode) action).getName();
	        	        								IParseNode valueNode = ((JSNameValuePairNode) action).getValue();
	        	        								if((nameNode instanceof JSIdentifierNode)&&(valueNode instanceof JSFunctionNode))
	        	        								{
	        	        									methodName = ((JSIdentifierNode)nameNode).getText();
	        	        								}
	        	        							}
        	        								
        	        								// An entry that matches neither shape keeps
        	        								// methodName empty; the getProperty check drops
        	        								// repeats, so at most one such member is added per
        	        								// type.
        	        								PropertyElement prop = exportActionsType.getProperty(methodName);
	        	        	        					if(prop==null)
	        	        	        					{
	        	        	        						prop = new FunctionElement();
	        	        	        						prop.setName(methodName);
	        	        	        						prop.addType("Function");
	        	        	        						exportActionsType.addProperty(prop);
	        	        	        					}
	        	        						}
	        	        					}
	        	        				}
										if(actionNode instanceof JSImportDeclarationNode)
										{
											handleVuexMethods(project, document, actionNode, exportActionsType);
										}
										
	        	        				typeElementList.add(exportActionsType);
						        	}
									if(objproperties.containsKey("mutations"))
						        	{
										JSNode mutationsNode = objproperties.get("mutations");
										TypeElement exportMutactionsType = new TypeElement();
										exportMutactionsType.setName(moduleId+".exports.mutations");
										if(mutationsNode instanceof JSIdentifierNode)
										{
											// Mutations resolve an identifier through
											// getEqualsIdentifierNode and take the first node
											// returned, unlike actions, which use
											// getEqualsExpressNode.
											List<JSNode> nodeList = ParseUtil.getEqualsIdentifierNode(mutationsNode);
											mutationsNode = nodeList.get(0);
										}
										if(mutationsNode instanceof JSObjectNode)
										{
	        	        					for(IParseNode action:mutationsNode.getChildren())
	        	        					{
	        	        						if(action instanceof JSNameValuePairNode)
	        	        						{
	        	        							String methodName = "";
	        	        							if(((JSNameValuePairNode)action).getValue()==null)
	        	        							{
	        	        								IParseNode nameNode = ((JSNameValuePairNode) action).getName();
	        	        								if(nameNode instanceof JSMethodNode)
	        	        								{
	        	        									JSMethodNode method = (JSMethodNode) nameNode;
	        	        									methodName = method.getMethodName();
	            	        								
	            	        							}
	        	        							}
	        	        							else
	        	        							{
	        	        								IParseNode nameNode = ((JSNameValuePairNode) action).getName();
	        	        								// Unlike actions, any identifier key is accepted
	        	        								// here whatever its value node is.
	        	        								if(nameNode instanceof JSIdentifierNode)
	        	        								{
	        	        									methodName = ((JSIdentifierNode)nameNode).getText();
	        	        								}
	        	        							}
        	        								
        	        								PropertyElement prop = exportMutactionsType.getProperty(methodName);
	        	        	        					if(prop==null)
	        	        	        					{
	        	        	        						prop = new FunctionElement();
	        	        	        						prop.setName(methodName);
	        	        	        						prop.addType("Function");
	        	        	        						exportMutactionsType.addProperty(prop);
	        	        	        					}
	        	        						}
	        	        					}
	        	        				}
										if(mutationsNode instanceof JSImportDeclarationNode)
										{
											handleVuexMethods(project, document, mutationsNode, exportMutactionsType);
										}
										
	        	        				typeElementList.add(exportMutactionsType);
						        	}
								}
							}
						}
					}
					// Processing stops at the first default export; named exports before it have
					// been handled, any export after it is ignored.
					if(exportNode.isDefault())
					{
						break;
					}
				}
			}
		}
		
		// The exports type closes the list on both the CommonJS and the export path.
		typeElementList.add(moduleExportsType);
		return typeElementList;
	}

	/**
	 * Reads the module named by an import's from clause from disk, parses it, and adds a function
	 * member to exportElement for each method found in its exported object literals; every failure
	 * only prints a stack trace.
	 */
	private void handleVuexMethods(Project project, TextDocument document, IParseNode node, TypeElement exportElement) {
		JSImportDeclarationNode importNode = (JSImportDeclarationNode) node;
		JSNode fromNode = importNode.getFromNode();
		// The from node's text keeps its quotes, so one leading and one trailing quote of either
		// kind are stripped, e.g. './actions' becomes ./actions.
		String refPath = fromNode.toString();
		if ((refPath.startsWith("'") || refPath.startsWith("\""))
				&& (refPath.endsWith("'") || refPath.endsWith("\""))) {
			refPath = refPath.substring(1, refPath.length() - 1);
		}
		// Resolved against the importing document, then turned into a project-relative path that
		// is joined to the project location below.
		URI refUri = document.getURI().resolve(refPath);
		refUri = project.getRelativeDocumentPath(refUri);
		
		// 检测文件存在
		String path = project.getLocation() + "/" + refUri;
		// Tries the .js extension, then .vue, then .nvue; if none exists the .nvue path is read
		// anyway, the read throws, and the outer catch leaves exportElement unchanged.
		File file = new File(path + ".js");
		if (!file.exists()) {
			file = new File(path + ".vue");
			if (!file.exists()) {
				file = new File(path + ".nvue");
			}
		}
		
		String contents = null;
		try {
			// ISO-8859-1 maps each byte to exactly one character, so decoding itself never throws;
			// only the positions of ASCII syntax need to be right for the parse.
			contents = FileUtils.readFileToString(file, "iso8859-1");
			JSParseState parseState = new JSParseState(contents);
			
			IParseRootNode ast = null;
			try {
				// Parses through the shared parser pool under the JavaScript content type; a parse
				// exception is printed and leaves ast null, which ends the method.
				ast = (IParseRootNode) ParserPoolFactory.parse("com.talralin.contenttype.js", parseState)
						.getRootNode();
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			if (ast == null) {
				return;
			}
			
			for (IParseNode childNode : ast.getChildren()) {
				if (!(childNode instanceof JSExportDeclarationNode)) {
					continue;
				}
				
				// The first child of each export declaration is its exported value; an identifier
				// is followed to the node it equals before the object check.
				IParseNode actionNode = childNode.getChild(0);
				if (actionNode instanceof JSIdentifierNode) {
					actionNode = ParseUtil.getEqualsExpressNode(actionNode);
				}
				
				if (actionNode instanceof JSObjectNode) {
					for (IParseNode action : actionNode.getChildren()) {
						if (action instanceof JSNameValuePairNode) {
							String methodName = "";
							if (((JSNameValuePairNode) action).getValue() == null) {
								IParseNode nameNode = ((JSNameValuePairNode) action).getName();
								if (nameNode instanceof JSMethodNode) {
									JSMethodNode method = (JSMethodNode) nameNode;
									methodName = method.getMethodName();
									// For a computed key such as `[ADD_ITEM]() {}` the name is
									// replaced by the computed node's toString instead of the
									// method name.
									if (method.getChild(0) instanceof JSComputedPropertyNode) {
										methodName = method.getChild(0).toString();
									}
									
								}
							} else {
								IParseNode nameNode = ((JSNameValuePairNode) action).getName();
								IParseNode valueNode = ((JSNameValuePairNode) action).getValue();
								if ((nameNode instanceof JSIdentifierNode) && (valueNode instanceof JSFunctionNode)) {
									methodName = ((JSIdentifierNode) nameNode).getText();
								}
							}
							
							// Same rule as in processModule: a name already present keeps its
							// existing element, so a file listing a method twice yields one
							// member.
							PropertyElement prop = exportElement.getProperty(methodName);
							if (prop == null) {
								prop = new FunctionElement();
								prop.setName(methodName);
								prop.addType("Function");
								exportElement.addProperty(prop);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Only entries written as `Name: value` with an identifier key are indexed; quoted keys and
     * spreads are skipped, and indexVueComponent's result is ignored.
     */
    protected void indexComponents(Project project, TextDocument document, JSParseRootNode root, JSObjectNode comps)
    {
        for (IParseNode comp : comps)
        {
            if (!(comp instanceof JSNameValuePairNode)) continue;
            JSNameValuePairNode name_value = (JSNameValuePairNode) comp;
            IParseNode nameNode = name_value.getName();
            if (nameNode instanceof JSIdentifierNode)
            {
            	indexVueComponent(project, document, root, nameNode, null);
            }
        }
    }
    
    /**
     * Indexes a component defined by a call whose last argument is the options object (cast
     * without a check), writing one element plus its prop attributes and emitted events; returns
     * false on every path.
     */
    public static boolean indexHTMLVueComponent(Project project, TextDocument document, IParseNode argsNode, String overrideName)
    {
		JSObjectNode objectNode = (JSObjectNode) argsNode.getLastChild();
		Map<String, JSNode> properties = objectNode.getProperties();

		Map<String, AttributeElement> attrs = new HashMap<String, AttributeElement>();
		ElementElement ee = new ElementElement();
		HTMLIndexWriter indexWriter = new HTMLIndexWriter();
		// The tag name comes only from overrideName passed through convertComponentName; the
		// options object supplies no name.
		String tagName = VueInstance.convertComponentName(overrideName);
		ee.setName(tagName);
		if(properties.containsKey("props"))
    	{
    		JSNode node = properties.get("props");
    		// Array props such as ['title'] become attributes described by their own name; object
    		// props take the key, unquoted when it is a string key.
    		if(node instanceof JSArrayNode)
    		{
    			for(IParseNode prop:node.getChildren())
    			{
    				if(prop instanceof JSStringNode)
    				{
    					AttributeElement attr = new AttributeElement(((JSStringNode)prop).getString());
    					attr.setDescription(((JSStringNode)prop).getString());
    					attrs.put(((JSStringNode)prop).getString(), attr);
    				}
    			}
    		}
    		if(node instanceof JSObjectNode)
    		{
    			for(IParseNode prop:node.getChildren())
    			{
    				if(prop instanceof JSNameValuePairNode)
        			{
            			String propName = "";
            			JSNameValuePairNode nameValueNode = (JSNameValuePairNode) prop;
            			IParseNode nameNode = nameValueNode.getName();
            			propName = nameNode.getText();
            			if(nameNode instanceof JSStringNode)
            			{
            				propName = ((JSStringNode)nameNode).getString();
						}
        				AttributeElement attr = new AttributeElement(propName);
        				attrs.put(propName,attr);
        			}
    			}
    		}
    		// 组件文档
    		IParseNode invokeNode = argsNode.getParent();
    		DocumentationBlock vue_doc = null;
    		// The relative path feeds both the link text in the description and the module id used
    		// to name the doc-only exports type.
    		URI releativePath = project.relativize(document.getURI());
    		TypeElement moduleExportsType = new TypeElement();
    		if(invokeNode instanceof JSInvokeNode)
    		{
    			vue_doc = ((JSInvokeNode) invokeNode).getDocumentation();
    			if(vue_doc!=null)
    			{
    				// Drops the file extension from the relative path, e.g.
    				// components/my-button.js gives components/my-button and a type named
    				// components/my-button.exports; that type is only used to carry doc-block
    				// members and is never written to the index.
    				String moduleId = Path.fromPortableString(releativePath.getPath()).removeFileExtension().toPortableString();
    				moduleExportsType.setName(moduleId+".exports");
    				moduleExportsType.setIsInternal(true);
    				JSTypeUtil.applyVueDoc(moduleExportsType, vue_doc, true);
    				ee.setDescription(moduleExportsType.getDescription());
    			}
    		}
    		// The element is flagged deprecated through a string value, and its description gains
    		// a link to the defining document after any documented text.
    		ee.setDeprecated("true");
    		String desc = ee.getDescription() + "<p>定义于:"+"<p><a href=\""+document.getURI().toString()+"\">"+releativePath.toString()+"</a></p></p>";
    		ee.setDescription(desc);
    		for(String attrName:attrs.keySet())
    		{
    			// Attributes whose name matches a documented prop take its description, type names
    			// joined with a bar (String and Number give String|Number) and allowed values;
    			// every attribute is written whether it matched or not.
    			PropertyElement propElement = moduleExportsType.getProperty(attrName);
    			if(propElement!=null)
    			{
    				AttributeElement attr = attrs.get(attrName);
    				attr.setDescription(propElement.getDescription());
    				attr.setElement(ee.getName());
        			attr.setName(attrName);
        			if(CollectionsUtil.isNotEmpty(propElement.getTypeNames()))
        			{
        				attr.setType(StringUtil.join("|", propElement.getTypeNames()));
        			}
        			List<ValueElement> values = propElement.getValues();
	    			if(CollectionsUtil.isNotEmpty(values))
	    			{
	    				for(ValueElement value:values)
	    				{
	    					com.talralin.editor.html.contentassist.model.ValueElement ve = new com.talralin.editor.html.contentassist.model.ValueElement();
	    					ve.setName(value.getName());
	    					ve.setDescription(value.getDescription());
	    					attr.addValue(ve);
	    				}
	    			}
    			}
    			// Each attribute is tied to the element's tag name before it is written, and the
    			// tag lists it by name so the written element refers to it.
    			attrs.get(attrName).setElement(ee.getName());
    			indexWriter.writeAttribute(project.getIndex(), attrs.get(attrName), document.getURI());
    			ee.addAttribute(attrName);
    		}
    	}
    	// Events are collected from methods only when methods is an object literal; this runs even
    	// when props is absent.
    	if(properties.containsKey("methods"))
    	{
    		JSNode node = properties.get("methods");
    		if(node instanceof JSObjectNode)
    		{
    			writeEmitEventIndex((JSObjectNode) node, ee, project, document);
    		}
    	}
    	// The element is written last, after its attributes and events have been added to it.
    	indexWriter.writeElement(project.getIndex(), ee, document.getURI());
    	return false;
    }
    
    /**
     * Scans each `name: function` entry in a methods object whose last child is a statement block
     * for $emit calls and indexes each emitted event against the element.
     */
    private static void writeEmitEventIndex(JSObjectNode methodsNode, ElementElement ee, Project project, TextDocument document) {
		HTMLIndexWriter indexWriter = new HTMLIndexWriter();
    	for (IParseNode method : methodsNode.getChildren()) {
    		if ((method instanceof JSNameValuePairNode) && (((JSNameValuePairNode) method).getValue() instanceof JSFunctionNode)) {
    			JSFunctionNode funcNode = (JSFunctionNode) ((JSNameValuePairNode) method).getValue();
    			if (funcNode.getLastChild() instanceof JSStatementsNode) {
    				IParseNode statementsNode = funcNode.getLastChild();
    				visitChildren(statementsNode, ee, project, document, indexWriter);    				
    			}
    		}
    	}
    }
    
    /**
     * Recursion descends only into invocation nodes, so it reaches calls that are direct children
     * of the statement block and calls nested inside other calls, not calls inside if blocks or
     * other statements.
     */
    private static void visitChildren(IParseNode node, ElementElement ee, Project project, TextDocument document, HTMLIndexWriter indexWriter) {
    	for (IParseNode child : node.getChildren()) {
    		if (child instanceof JSInvokeNode) {
    			JSInvokeNode invokeNode = (JSInvokeNode) child;
    			if (invokeNode.getFirstChild() instanceof JSGetPropertyNode) {
    				JSGetPropertyNode propertyNode = (JSGetPropertyNode) invokeNode.getFirstChild();
    				JSArgumentsNode argsNode = (JSArgumentsNode) invokeNode.getLastChild();
    				// Matches `something.$emit('name', ...)`: the property must be the identifier
    				// $emit and the first argument a string literal.
    				if ((propertyNode.getRightHandSide() instanceof JSIdentifierNode) &&
    						"$emit".equals(propertyNode.getRightHandSide().getText()) && 
    						(argsNode.getChildCount() != 0) && (argsNode.getFirstChild() instanceof JSStringNode)) {
    					JSStringNode eventNode = (JSStringNode) argsNode.getFirstChild();
    					
    					EventElement event = new EventElement();
    					// The string node's text keeps its quotes, so the first and last
    					// characters are removed, e.g. 'close' becomes close.
    					String eventName = eventNode.toString();
    					eventName = eventName.substring(1, eventName.length() - 1);
    					event.setName(eventName);
    					event.setType("Function");
    					event.setElement(ee.getName());
    					// Each matching call adds and writes an event, so emitting the same name
    					// twice records it twice.
    					ee.addEvent(event.getName());
    					
    					indexWriter.writeEvent(project.getIndex(), event, document.getURI());
    				}
    			}
    			
    			visitChildren(child, ee, project, document, indexWriter);
    		}
    	}
    }
	
    /**
     * Resolves a component identifier through the root's global scope to its import, reads the
     * imported module's props type from the index and writes an HTML element with attributes and
     * events for it; returns true once one import has been indexed, false when the symbol is
     * absent or none of its values is an import with a string source.
     */
    public static boolean indexVueComponent(Project project,TextDocument document,JSParseRootNode root,IParseNode nameNode,String overrideName) {
		String compName = nameNode.getText();
		JSScope scope = root.getGlobals();
		if(scope.hasSymbol(compName))
		{
			JSPropertyCollection compObj = scope.getSymbol(compName);
			List<JSNode> compNodes = compObj.getValues();
			for(JSNode cnode:compNodes)
			{
				if(cnode instanceof JSImportDeclarationNode)
				{
					JSImportDeclarationNode importDeclarNode = (JSImportDeclarationNode) cnode;
			  	  	// The from node is cast without a check; only a string-literal source is
			  	  	// handled.
			  	  	JSFromClauseNode fromNode = (JSFromClauseNode) importDeclarNode.getFromNode();
			  	  	if(fromNode.getFirstChild() instanceof JSStringNode)
			  	  	{
			  	  		JSStringNode strNode = (JSStringNode) fromNode.getFirstChild();
			  	  		String url = strNode.getString();
			  	  		// The @/ alias is mapped onto the project source location, e.g.
			  	  		// @/components/A.vue becomes the source location followed by
			  	  		// /components/A.vue, then converted to a file URI; other paths are
			  	  		// resolved relative to the document.
			  	  		if(url.startsWith("@/"))
			  	  		{
			  	  			url = project.getSourceLocation()+url.substring(1);
			  	  			url = new File(url).toURI().toString();
			  	  		}
			  	  		URI uri = document.getURI().resolve(url);
			  	  		String compId = JSTypeUtil.getModuleId(project.getURI(), uri);
			  	  		// Matches the name processModule gives a component's props type, so the
			  	  		// lookup only finds types from a file that was processed with a props
			  	  		// option.
			  	  		String propsTypeName = compId+".exports.props";
			  	  		JSIndexQueryHelper helper = JSIndexQueryHelper.createIndexHelper(project, document);
			  	  		Collection<TypeElement> exportPropTypes = helper.getTypes(project.getIndex(), propsTypeName,true);
			  	  		ElementElement ee = new ElementElement();
			  	  		List<AttributeElement> attrs = new ArrayList<AttributeElement>();
			  	  		List<EventElement> events = new ArrayList<EventElement>();
			  	  		// Description, example and user agents are set per matching type, so with
			  	  		// several types the last one's description and example win while events
			  	  		// and attributes accumulate.
			  	  		for(TypeElement type:exportPropTypes)
						{
							ee.setDescription(type.getDescription());
							String example = StringUtil.join("<br />", type.getExamples());
							// Angle brackets in the joined examples are escaped so the example
							// text is shown as literal markup rather than rendered.
							example = example.replaceAll("<", "&lt;");
							example = example.replaceAll(">", "&gt;");
							ee.setExample(example);
							List<UserAgentElement> uas = type.getUserAgents();
							for(UserAgentElement ua:uas)
							{
								com.talralin.editor.html.contentassist.model.UserAgentElement uae = new com.talralin.editor.html.contentassist.model.UserAgentElement();
								uae.setPlatform(ua.getPlatform());
								uae.setVersion(ua.getVersion());
								ee.addUserAgent(uae);
							}
							List<com.talralin.editor.js.contentassist.model.EventElement> _events = type.getEvents();
							for(com.talralin.editor.js.contentassist.model.EventElement ev:_events)
							{
								EventElement _event = new EventElement();
								_event.setName(ev.getName());
								_event.setDescription(ev.getDescription());
								_event.setType("Function");
								ee.addEvent(_event.getName());
								events.add(_event);
							}
							List<PropertyElement> props = type.getProperties();
							for(PropertyElement prop:props)
							{
								ee.addAttribute(prop.getName());
								AttributeElement attr = new AttributeElement(prop.getName());
								attr.setDescription(prop.getDescription());
								List<ValueElement> values = prop.getValues();
				    			if(CollectionsUtil.isNotEmpty(values))
				    			{
				    				for(ValueElement val:values)
				    				{
				    					com.talralin.editor.html.contentassist.model.ValueElement _value = new com.talralin.editor.html.contentassist.model.ValueElement();
				    					_value.setName(val.getName());
				    					_value.setDescription(val.getDescription());
				    					attr.addValue(_value);
				    				}
				    			}
				    			if(CollectionsUtil.isNotEmpty(prop.getTypeNames()))
				    			{
				    				attr.setType(StringUtil.join("|", prop.getTypeNames()));
				    			}
								attrs.add(attr);
							}
						}
			  	  		// An explicit override name is used as the tag verbatim; otherwise the
			  	  		// identifier is converted by VueInstance.convertComponentName.
			  	  		String tagName = StringUtil.isEmpty(overrideName)?VueInstance.convertComponentName(compName):overrideName;
			  	  		ee.setName(tagName);
			  	  		ee.setDeprecated("true");
			  	  		// The description gains a link to the component's own file, labelled with
			  	  		// its path relative to the project URI.
			  	  		String desc = ee.getDescription() + "<p>定义于:"+"<p><a href=\""+uri.toString()+"\">"+project.getURI().relativize(uri)+"</a></p></p>";
			  	  		ee.setDescription(desc);
			  	  		
			  	  		HTMLIndexWriter indexWriter = new HTMLIndexWriter();
			  	  		// All entries are recorded against the current document's URI, not the
			  	  		// component's file, and every attribute and event is tied to the tag name
			  	  		// before it is written.
			  	  		indexWriter.writeElement(project.getIndex(), ee, document.getURI());
			  	  		for(AttributeElement attr:attrs)
			  	  		{
			  	  			attr.setElement(ee.getName());
			  	  			indexWriter.writeAttribute(project.getIndex(), attr, document.getURI());
			  	  		}
			  	  		for(EventElement ev:events)
			  	  		{
			  	  			ev.setElement(ee.getName());
			  	  			indexWriter.writeEvent(project.getIndex(), ev, document.getURI());
			  	  		}
			  	  		return true;
			  	  	}
				}
			  }
		}
		return false;
    }
    
    /**
     * Writes the fixed router-link and router-view elements and their attributes to the index
     * under the current document's URI; each attribute is tied to its tag's name before being
     * written.
     */
    public static void processVueRouterTag(Project project,TextDocument document) {
    	HTMLIndexWriter indexWriter = new HTMLIndexWriter();
    	
    	ElementElement routerLink = new ElementElement();
    	Map<String,AttributeElement> attrsRouterLink = new HashMap<String, AttributeElement>();
    	initVueRouterLinkTag(routerLink,attrsRouterLink);

    	indexWriter.writeElement(project.getIndex(), routerLink, document.getURI());
    	for(String attrName:attrsRouterLink.keySet())
    	{
    		attrsRouterLink.get(attrName).setElement(routerLink.getName());
    		indexWriter.writeAttribute(project.getIndex(), attrsRouterLink.get(attrName), document.getURI());
    	}
    	
    	ElementElement routerView = new ElementElement();
    	Map<String,AttributeElement> attrsRouterView = new HashMap<String, AttributeElement>();
    	initVueRouterViewTag(routerView, attrsRouterView);

    	indexWriter.writeElement(project.getIndex(), routerView, document.getURI());
    	for(String attrName:attrsRouterView.keySet())
    	{
    		attrsRouterView.get(attrName).setElement(routerView.getName());
    		indexWriter.writeAttribute(project.getIndex(), attrsRouterView.get(attrName), document.getURI());
    	}
    }
    
    /**
     * Fills the given element and map with the fixed router-link description; every map key equals
     * its attribute's name and is also added to the element's attribute list, in the same order.
     */
    public static void initVueRouterLinkTag(ElementElement element,Map<String,AttributeElement> attrs)
    {
    	element.setName("router-link");
    	element.setDescription("<router-link> 组件支持用户在具有路由功能的应用中 (点击) 导航。");
    	// 链接
    	AttributeElement attrTo = new AttributeElement();
    	attrTo.setName("to");
    	attrTo.setDescription("表示目标路由的链接。");
    	attrTo.setType("string | Location");
    	
    	// Each attribute's reference documentation is carried as a user agent whose platform is
    	// url and whose version field holds the documentation address.
    	com.talralin.editor.html.contentassist.model.UserAgentElement userAgentTo = new com.talralin.editor.html.contentassist.model.UserAgentElement();
    	userAgentTo.setPlatform("url");
    	userAgentTo.setVersion("https://router.vuejs.org/zh/api/#to");
    	attrTo.addUserAgent(userAgentTo);
    	
    	attrs.put("to", attrTo);
    	element.addAttribute("to");
    	
    	// replace
    	AttributeElement attrReplace = new AttributeElement();
    	attrReplace.setName("replace");
    	attrReplace.setDescription("设置 replace 属性的话，当点击时，会调用 router.replace() 而不是 router.push()，于是导航后不会留下 history 记录。");
    	attrReplace.setType("boolean");
    	
    	com.talralin.editor.html.contentassist.model.UserAgentElement userAgentReplace = new com.talralin.editor.html.contentassist.model.UserAgentElement();
    	userAgentReplace.setPlatform("url");
    	userAgentReplace.setVersion("https://router.vuejs.org/zh/api/#replace");
    	attrReplace.addUserAgent(userAgentReplace);
    	
    	attrs.put("replace", attrReplace);
    	element.addAttribute("replace");
    	
    	// append
    	AttributeElement attrAppend = new AttributeElement();
    	attrAppend.setName("append");
    	attrAppend.setDescription("设置 append 属性后，则在当前 (相对) 路径前添加基路径。");
    	attrAppend.setType("boolean");
    	
    	com.talralin.editor.html.contentassist.model.UserAgentElement userAgentAppend = new com.talralin.editor.html.contentassist.model.UserAgentElement();
    	userAgentAppend.setPlatform("url");
    	userAgentAppend.setVersion("https://router.vuejs.org/zh/api/#append");
    	attrAppend.addUserAgent(userAgentAppend);
    	
    	attrs.put("append", attrAppend);
    	element.addAttribute("append");
    	
    	// tag
    	AttributeElement attrTag = new AttributeElement();
    	attrTag.setName("tag");
    	attrTag.setDescription("有时候想要 <router-link> 渲染成某种标签，例如 <li>。 于是我们使用 tag prop 类指定何种标签，同样它还是会监听点击，触发导航。");
    	attrTag.setType("string");
    	
    	com.talralin.editor.html.contentassist.model.UserAgentElement userAgentTag = new com.talralin.editor.html.contentassist.model.UserAgentElement();
    	userAgentTag.setPlatform("url");
    	userAgentTag.setVersion("https://router.vuejs.org/zh/api/#tag");
    	attrTag.addUserAgent(userAgentTag);
    	
    	attrs.put("tag", attrTag);
    	element.addAttribute("tag");
    	
    	// active-class
    	AttributeElement attrActiveClass = new AttributeElement();
    	attrActiveClass.setName("active-class");
    	attrActiveClass.setDescription("设置 链接激活时使用的 CSS 类名。");
    	attrActiveClass.setType("string");
    	
    	com.talralin.editor.html.contentassist.model.UserAgentElement userAgentActiveClass = new com.talralin.editor.html.contentassist.model.UserAgentElement();
    	userAgentActiveClass.setPlatform("url");
    	userAgentActiveClass.setVersion("https://router.vuejs.org/zh/api/#active-class");
    	attrActiveClass.addUserAgent(userAgentActiveClass);
    	
    	attrs.put("active-class", attrActiveClass);
    	element.addAttribute("active-class");
    	
    	// exact
    	AttributeElement attrExact = new AttributeElement();
    	attrExact.setName("exact");
    	attrExact.setDescription("\"是否激活\" 默认类名的依据是 inclusive match (全包含匹配)。");
    	attrExact.setType("string");
    	
    	com.talralin.editor.html.contentassist.model.UserAgentElement userAgentExact = new com.talralin.editor.html.contentassist.model.UserAgentElement();
    	userAgentExact.setPlatform("url");
    	userAgentExact.setVersion("https://router.vuejs.org/zh/api/#exact");
    	attrExact.addUserAgent(userAgentExact);
    	
    	attrs.put("exact", attrExact);
    	element.addAttribute("exact");
    	
    	// event
    	AttributeElement attrEvent = new AttributeElement();
    	attrEvent.setName("event");
    	attrEvent.setDescription("声明可以用来触发导航的事件。");
    	attrEvent.setType("string | Array<string>");
    	
    	com.talralin.editor.html.contentassist.model.UserAgentElement userAgentEvent = new com.talralin.editor.html.contentassist.model.UserAgentElement();
    	userAgentEvent.setPlatform("url");
    	userAgentEvent.setVersion("https://router.vuejs.org/zh/api/#event");
    	attrEvent.addUserAgent(userAgentEvent);
    	
    	attrs.put("event", attrEvent);
    	element.addAttribute("event");
    	
    	// exact-active-class
    	AttributeElement attrEventActiveClass = new AttributeElement();
    	attrEventActiveClass.setName("exact-active-class");
    	attrEventActiveClass.setDescription("配置当链接被精确匹配的时候应该激活的 class。");
    	attrEventActiveClass.setType("string");
    	
    	com.talralin.editor.html.contentassist.model.UserAgentElement userAgentEventActiveClass = new com.talralin.editor.html.contentassist.model.UserAgentElement();
    	userAgentEventActiveClass.setPlatform("url");
    	userAgentEventActiveClass.setVersion("https://router.vuejs.org/zh/api/#exact-active-class");
    	attrEventActiveClass.addUserAgent(userAgentEventActiveClass);
    	
    	attrs.put("exact-active-class", attrEventActiveClass);
    	element.addAttribute("exact-active-class");
    }
    
    /**
     * Same pattern as the router-link setup, with a single name attribute.
     */
    public static void initVueRouterViewTag(ElementElement element,Map<String,AttributeElement> attrs)
    {
    	element.setName("router-view");
    	element.setDescription("<router-view> 组件是一个 functional 组件，渲染路径匹配到的视图组件");
    	// name
    	AttributeElement attrName = new AttributeElement();
    	attrName.setName("name");
    	attrName.setDescription("如果 <router-view>设置了名称，则会渲染对应的路由配置中 components 下的相应组件。");
    	attrName.setType("string");
    	
    	com.talralin.editor.html.contentassist.model.UserAgentElement userName = new com.talralin.editor.html.contentassist.model.UserAgentElement();
    	userName.setPlatform("url");
    	userName.setVersion("https://router.vuejs.org/zh/api/#name");
    	attrName.addUserAgent(userName);
    	
    	attrs.put("name", attrName);
    	element.addAttribute("name");
    }
}

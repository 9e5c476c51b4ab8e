/*
 * Provides JavaScript content assist over a document: completion proposals, the signature of the
 * function being called, and help URLs for properties. Each entry point parses part of the
 * document into an AST, then classifies the cursor with getLocation. When that gives UNKNOWN or
 * IN_GLOBAL, computeCompletions refines the answer with getLocationByLexeme. computeCompletions
 * turns the location type into a set of strategies and unions their proposals. getFuncDetail
 * resolves the called function from the local scope or the project index and packs it into maps.
 * openHelp infers a receiver or object-literal type and reads a URL from the matching property.
 * All of them work against the document and project supplied by the parent class.
 */
package com.prirovio.language.js;

import beaver.Scanner;

import com.talralin.build.util.AssistHelper;
import com.talralin.build.util.TimeoutException;
import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.common.contentassist.ILexemeProvider;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.JSLocationIdentifier;
import com.talralin.editor.js.contentassist.LocationType;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.ParameterElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.contentassist.model.UserAgentElement;
import com.talralin.editor.js.contentassist.model.ValueElement;
import com.talralin.editor.js.inferencing.JSCurrentNodeTypeInferrer;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.talralin.editor.js.parsing.JSFlexLexemeProvider;
import com.talralin.editor.js.parsing.JSFlexScanner;
import com.talralin.editor.js.parsing.JSParseState;
import com.talralin.editor.js.parsing.JSParser;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSArrowFunctionNode;
import com.talralin.editor.js.parsing.ast.JSErrorNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.ast.JSReturnNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.editor.js.parsing.lexer.JSTokenType;
import com.talralin.editor.js.sdoc.model.DocumentationBlock;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.Help;
import com.prirovio.language.IDocumentProvider;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.strategy.AddCoreLibraryStrategy;
import com.prirovio.language.js.strategy.AddKeywordStrategy;
import com.prirovio.language.js.strategy.AddObjectLiteralPropertyStrategy;
import com.prirovio.language.js.strategy.AddProjectLibraryStrategy;
import com.prirovio.language.js.strategy.AddPropertyStrategy;
import com.prirovio.language.js.strategy.AddStringValueStrategy;
import com.prirovio.language.js.strategy.AddSymbolInScopeStrategy;
import com.prirovio.language.js.strategy.AddThisPropertyStrategy;
import com.prirovio.language.js.strategy.AddWithPropertyStrategy;
import com.prirovio.language.js.strategy.IStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Location classification, strategy choice and result packaging live here; the parent class
 * supplies the document, project and JFace document these methods read.
 */
public class JSContentProcessor extends CommonContentProcessor{

	@Override
	protected IDocumentProvider getDocumentProvider() {
		return new JSDocumentProvider();
	}

	/**
	 * Returns null when the offset is in any comment partition, when no call node is found, or
	 * when a function, arrow function or object literal is met before any call node. Returns an
	 * empty list when no function resolves. Otherwise it returns a one-element list whose map
	 * holds methodName, parametersInfo, returnTypes, initOffset and isCustom.
	 */
	@Override
	public List<HashMap<String, Object>> getFuncDetail(Options option) {
		int offset = option.offset;	
		IDocument document = getJFaceDocument();
		try {
			ITypedRegion region = document.getPartition(offset);
			if ("__js_sdoc_comment".equals(region.getType()) || "__js_multiline_comment".equals(region.getType())
					|| "__js_singleline_comment".equals(region.getType()))
				return null;
		} catch (BadLocationException e) {
			// A bad offset is only printed, and the method goes on as if the offset were outside
			// any comment.
			e.printStackTrace();
		}
		
		JSParseRootNode ast = getAst(getDocument(), option.range_start, option.range_length);
		if (ast != null) {
			// The tree is flagged as a single-file component only for the vue and ux html scopes;
			// every other scope passes false.
			ast.setSFC("source.vue.html".equals(getDocument().getScope()) || "source.ux.html".equals(getDocument().getScope()));
		}
		// With a null AST, getLocation yields a null activeNode, so the walk below is skipped and
		// the null check returns null.
		LocationInfo location = getLocation(ast, offset);
		location.activeChar = option.activeChar;
		location.autoActivated = option.autoActivated;
		
		IParseNode node = location.activeNode;
		if (location.activeNode instanceof JSArgumentsNode) {
			node = (JSArgumentsNode) location.activeNode;
		}
		
		//parse method name
		IParseNode statementNode = node;
		// Walks up from the active node to the nearest call context. An arguments node is used as
		// is, an invoke node yields its last child (its argument list), and a get-property node
		// keeps the original active node. If the root is passed without a match, node stays the
		// active node.
		while (statementNode != null) {
			// get methodName
			if (statementNode instanceof JSArgumentsNode) {
				node = (JSArgumentsNode) statementNode;
				break;

			} else if (statementNode instanceof JSInvokeNode) {
				node = (JSArgumentsNode) statementNode.getLastChild();
				break;

			} else if (statementNode instanceof JSGetPropertyNode) {
				node = location.activeNode;
				break;

			} else if (statementNode instanceof JSFunctionNode || statementNode instanceof JSArrowFunctionNode ||
					statementNode instanceof JSObjectNode) {
				return null;

			} else {
				statementNode = statementNode.getParent();
			}
		}
		
		if (node == null) {
			return null;
		}
		// Re-locates at the character just before the argument node starts, so the location type
		// now describes the callee rather than the arguments.
		int functionOffset = node.getStartingOffset();
		location = getLocation(ast, functionOffset - 1);
		
		//handle property or this
		Collection<TypeElement> parents = null;
		List<String> typeNames = new ArrayList<String>();
		Collection<PropertyElement> properties = new ArrayList<PropertyElement>();
		String methodName = null;
		
		// The location type decides where the method is looked up: bare names and constructors go
		// to the project's global type, while property and this accesses go to the types of the
		// receiver.
		switch (location.type) {
			case IN_CONSTRUCTOR:
			case IN_VARIABLE_NAME: {
				typeNames.add(JSTypeUtil.getGlobalType(getProject(),getDocument().getFileName()));
				// For a bare call the callee is the first child of the argument node's parent,
				// i.e. the invoked expression.
				methodName = node.getParent().getFirstChild().getText();
				break;
			}
			case IN_PROPERTY_NAME:
			case IN_THIS: {
				JSGetPropertyNode propertyNode = ParseUtil.getGetPropertyNode(
						node, ((JSNode)node).getContainingStatementNode());
				methodName = propertyNode.getLastChild().getText();
				List<String> types = new ArrayList<String>(2);
				parents = ParseUtil.getParentObjectTypes(getProject(), getDocument(),
						node, propertyNode, functionOffset, true, location.context);
				// A type that declares the method directly contributes its property. A named type
				// without it is kept in typeNames for the index query in the second phase.
				for (TypeElement typeElement : parents) {
					PropertyElement pe = typeElement.getProperty(methodName);
					if (pe != null) {
						properties.add(pe);
						
					} else if (StringUtil.isNotEmpty(typeElement.getName())) {
						types.add(typeElement.getName());
					}
				}
				if (types.size() > 0) {
					typeNames.addAll(types);
				}
				break;
			}
			default: {
				break;
			}
		}
		
		FunctionElement result = null;

		// The first FunctionElement among the found properties wins; non-function properties leave
		// result null.
		if (!CollectionsUtil.isEmpty(properties)) {
			for (PropertyElement property : properties) {
				if (property instanceof FunctionElement) {
					result = (FunctionElement) property;
					break;
				}
			}
		} else {
			// With no receiver properties, the name is resolved in the scope visible at the
			// cursor. Only function declaration values are turned into a FunctionElement.
			JSScope localScope = ParseUtil.getScopeAtOffset(node, offset);
			JSPropertyCollection propertyCollection = localScope.getSymbol(methodName);
			if (propertyCollection != null) {
				List<JSNode> values = propertyCollection.getValues();
				if (!CollectionsUtil.isEmpty(values)) {
					for (JSNode value : values) {
						AssistHelper.checkState();
						switch (value.getNodeType()) {
							// function declaration node
							case 70: {
								JSFunctionNode funcNode = (JSFunctionNode) value;
								result = new FunctionElement();
								result.setName(methodName);

								DocumentationBlock block = funcNode.getDocumentation();

								if (block != null) {
									JSTypeUtil.applyDocumentation(result, funcNode, block);
								}
								// Return types are inferred from each return statement that has an
								// expression, using the scope at the start of the function body;
								// bare returns add nothing.
								List<JSReturnNode> returnNodes = funcNode.getReturnNodes();
								if (!CollectionsUtil.isEmpty(returnNodes)) {
									JSScope bodyScope = ParseUtil.getScopeAtOffset(funcNode.getBody(),
											funcNode.getBody().getStartingOffset());

									for (JSReturnNode returnNode : returnNodes) {
										JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(bodyScope,getProject(),getDocument());
										if (returnNode.getExpression() != null && returnNode.getExpression() instanceof JSNode) {
											inferrer.visit(returnNode);

											List<String> types = inferrer.getTypeNames();

											for (String type : types) {
												result.addReturnType(type);
											}
										}
									}
								}
								break;
							}
						default:
							continue;
					}
					// Stops at the first function declaration found; other node types reach
					// continue and are skipped.
					break;
					}
				}
			}
		}
		
		
		//handle result
		List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
		
		// Second phase: it runs only when no function was resolved but a method name and candidate
		// type names exist. The types are queried from the index in order. properties accumulates
		// across types, so earlier non-function entries stay in the collection. The first
		// FunctionElement found returns at once, marked isCustom false.
		if(!typeNames.isEmpty() && methodName != null && result == null){
			//the second phase, we need to check each type to see if it has the function
			JSIndexQueryHelper indexHelper = JSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
			for (String typeName : typeNames) {
				AssistHelper.checkState();

				properties.addAll(indexHelper.getTypeMembers(getProject().getIndex(), typeName, methodName));

				if (!CollectionsUtil.isEmpty(properties)) {
					HashMap<String, Object> funcInfo = new HashMap<String, Object>();
					List<String> parametersInfo = new ArrayList<String>();
					
					for (PropertyElement property : properties) {
						if (property instanceof FunctionElement) {
							result = (FunctionElement)property;
							// initOffset is the end of the node at the callee position found
							// above, not the cursor offset.
							int endOffset = location.activeNode.getEndingOffset();
							
							List<ParameterElement> parameters = ((FunctionElement)property).getParameters();
							for(ParameterElement element : parameters) {
								String parameterName = element.getName();
								String parameterTypes = element.getTypes().toString();
								String parameterDesc = element.getDescription();
								// Index-resolved parameters are joined as
								// name~~~types~~~description, unlike the pipe separator used for
								// the isCustom true result below.
								parametersInfo.add(parameterName + "~~~" + parameterTypes+ "~~~" + parameterDesc);
							}
							
							List<String> returnTypes = ((FunctionElement)property).getReturnTypeNames();
							String returnString = returnTypes.toString();
							
							funcInfo.put("methodName", methodName);
							funcInfo.put("parametersInfo", parametersInfo);
							funcInfo.put("returnTypes", returnString);
							funcInfo.put("initOffset", endOffset);
							funcInfo.put("isCustom",false);
							results.add(funcInfo);
							return results;
						}
					}
				}
			}
		}

		//if have result, package function details
		if(result != null) {
			// Reached for a function resolved from the receiver's own properties or from the local
			// scope; both are marked isCustom true and use "|" between the parameter fields.
			HashMap<String, Object> funcInfo = new HashMap<String, Object>();
			List<String> parametersInfo = new ArrayList<String>();
			int endOffset = location.activeNode.getEndingOffset();
			
			List<ParameterElement> parameters = result.getParameters();
			for(ParameterElement element : parameters) {
				String parameterName = element.getName();
				String parameterTypes = element.getTypes().toString();
				String parameterDesc = element.getDescription();
				parametersInfo.add(parameterName + "|" + parameterTypes+ "|" + parameterDesc);
			}
			
			List<String> returnTypes = result.getReturnTypeNames();
			String returnString = returnTypes.toString();
			
			funcInfo.put("methodName", methodName);
			funcInfo.put("parametersInfo", parametersInfo);
			funcInfo.put("returnTypes", returnString);
			funcInfo.put("initOffset", endOffset);
			funcInfo.put("isCustom", true);
			results.add(funcInfo);
			return results;
		}
		return results;
	}

	/**
	 * Returns null for suppressed auto-activation and for comment partitions. Otherwise it returns
	 * the deduplicated union of all strategy proposals, in the HashSet's iteration order, and
	 * leaves the typed prefix in option.prefix.
	 */
	@Override
	public ICompletionProposal[] computeCompletions(Options option) {
		// Auto-activation by whitespace, ':' or '&' is dropped; the document's location type ends
		// as "none".
		if(!isValidActivateChars(option.activeChar) && option.autoActivated) 
		{
			getDocument().setLocationType("source.js");
			getDocument().setLocationType("none");
			return null;
		}
		Set<ICompletionProposal> result = new HashSet<ICompletionProposal>();
		int offset = option.offset;
		IDocument document = getJFaceDocument();		
		try {
			ITypedRegion region = document.getPartition(offset);
			if ("__js_multiline_comment".equals(region.getType()) || "__js_singleline_comment".equals(region.getType()))
			{
				return null;
			}
			else if ("__js_sdoc_comment".equals(region.getType()))
			{
				// A doc-comment partition still records a js plus comment.block.js location type
				// before returning null.
				getDocument().setLocationType("source.js");
				getDocument().addLocationType("comment.block.js");
				return null;
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		JSParseRootNode ast = getAst(getDocument(), option.range_start, option.range_length);
		if (ast != null) {
			ast.setSFC(
				"source.vue.html".equals(getDocument().getScope()) || "source.ux.html".equals(getDocument().getScope()));
		}
		
		// The lookup uses the character before the cursor. getLocation adds one back for the
		// identifier, so that identifier sees the cursor offset itself.
		LocationInfo location = getLocation(ast, offset - 1);
		location.activeChar = option.activeChar;
		location.autoActivated = option.autoActivated;

		// The AST can only say UNKNOWN or IN_GLOBAL for partial input, so those two cases are
		// retried with a lexeme scan.
		if (location.type == LocationType.UNKNOWN || location.type == LocationType.IN_GLOBAL) {
			location = getLocationByLexeme(getDocument(), location, option);
		}
		if (location.type != null)
		{
			// The location-type scope maps source.nml to source.njs, and text.html.basic and
			// source.vue.html to source.js. Every other scope is used unchanged, and the snippet
			// type from getSnippetType is appended.
			String defaultScope = getDocument().getScope();
			if("source.nml".equals(defaultScope)) {
				defaultScope = "source.njs";
			}else if("text.html.basic".equals(defaultScope)) {
				defaultScope = "source.js";
			}else if("source.vue.html".equals(defaultScope)) {
				defaultScope = "source.js";
			}
			getDocument().setLocationType(defaultScope);
			getDocument().addLocationType(getSnippetType(location.type, defaultScope));
		}
		List<IStrategy> strategies = new ArrayList<IStrategy>();

		switch (location.type) {
			case IN_ASSIGN_VALUE:
			case IN_ARGUS_VALUE:
			case IN_GLOBAL:
			case IN_VARIABLE_NAME: {
				addVariableStrategies(strategies);
				break;
			}
			case IN_STRING_VALUE: {
				strategies.add(new AddStringValueStrategy());
				break;
			}
			case IN_CONSTRUCTOR: {
				// Constructor positions pass the same filter value to the core and project library
				// strategies, a value different from the one used for variable positions.
				strategies.add(new AddCoreLibraryStrategy(4113));
				strategies.add(new AddProjectLibraryStrategy(4113));
				strategies.add(new AddSymbolInScopeStrategy());
				break;
			}
			case IN_PROPERTY_NAME: {
				addGetPropertyStrategies(strategies);
				break;
			}
			case IN_OBJECT_LITERAL_PROPERTY: {
				strategies.add(new AddObjectLiteralPropertyStrategy());
				break;
			}
			case IN_THIS: {
				strategies.add(new AddThisPropertyStrategy());
				break;
			}
			default:
				break;
		}
		// The QuickApp nature takes precedence over Vue detection. The context is set before any
		// strategy computes, so all of them see it.
		if (getProject().hasNature("QuickApp")) {
			location.context = "Context";
		}else if("source.vue.html".equals(getDocument().getScope())
				|| ParseUtil.getVueInstance(location.activeNode) != null) {
			location.context = "Vue";
		}
		if (!strategies.isEmpty()) {
			// One index helper is shared by every strategy in this call.
			JSIndexQueryHelper indexHelper = createQueryHelper();
			for (IStrategy strategy : strategies) {
				strategy.init(option, getDocument(), getProject());
				strategy.setIndexHelper(indexHelper);
				result.addAll(strategy.compute(location, offset));
			}
		}

		try {
			if(location != null && location.range != null) {
				// The prefix is the text from the replace range start to the cursor; a range
				// starting at 10 with the cursor at 13 gives three characters. Without a range,
				// option.prefix keeps its incoming value.
				option.prefix = document.get(location.range.getStartingOffset(),offset - location.range.getStartingOffset());
			}
			System.out.println("compute prefix:" + option.prefix);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		
		return result.toArray(new ICompletionProposal[0]);
	}

	/**
	 * Property positions also switch the document to full completions.
	 */
	protected void addGetPropertyStrategies(List<IStrategy> strategies) {
		strategies.add(new AddPropertyStrategy());
		getDocument().setFullCompletions(true);
	}

	/**
	 * Variable positions combine keywords, core and project libraries (with the same filter
	 * value), in-scope symbols and with-block properties. Their order only changes the order of
	 * init calls, since results are merged into a set.
	 */
	protected void addVariableStrategies(List<IStrategy> strategies) {
		strategies.add(new AddKeywordStrategy());
		strategies.add(new AddCoreLibraryStrategy(4369));
		strategies.add(new AddProjectLibraryStrategy(4369));
		strategies.add(new AddSymbolInScopeStrategy());
		strategies.add(new AddWithPropertyStrategy());
	}

	@Override
	public Help openHelp(TextDocument doc, int offset, Project project) {
		// The whole document is parsed here, and only a failed parse falls back to the parent's
		// help. A null from getActiveNodeInfo is returned as is.
		JSParseRootNode rootNode = getAst(doc, 0, doc.length());
		if (rootNode != null) {
			return getActiveNodeInfo(doc, offset, project, rootNode);
		}
		return super.openHelp(doc, offset, project);
	}

	
	/**
	 * Handles two cases. For a property access (or a this inside a get-property node), it infers
	 * the left-hand side types and searches each named type for the right-hand name. For an object
	 * literal key, it infers the literal's types and searches each for the key. The first property
	 * carrying a URL wins; otherwise the result is null.
	 */
	public Help getActiveNodeInfo(TextDocument doc, int offset, Project project, JSParseRootNode rootNode) {
		LocationInfo info = getLocation(rootNode, offset);
		if (info != null) {
			if (info.type == LocationType.IN_PROPERTY_NAME
					|| (info.type == LocationType.IN_THIS && info.activeNode != null
							&& info.activeNode.getParent() instanceof JSGetPropertyNode)) {
				if (info.activeNode != null) {
					JSNode aNode = (JSNode) info.activeNode;
					
					JSGetPropertyNode getNode = ParseUtil.getGetPropertyNode(aNode, aNode.getContainingStatementNode());
					JSScope scope = rootNode.getGlobals();
					
					//get queryHelper
					JSIndexQueryHelper indexHelper = createQueryHelper();
					JSAssistNodeTypeInferrer infer = new JSAssistNodeTypeInferrer(scope, project, doc, indexHelper);
					// UniApp_Vue projects infer the receiver in the Vue context.
					if (project.hasNature("UniApp_Vue")) {
						infer.setContextType("Vue");
					}
					List<TypeElement> types = infer.getTypes(getNode.getLeftHandSide());
					for (TypeElement type : types) {
						if(StringUtil.isEmpty(type.getName())){
							continue;
						}
						//get property from queryHelper
						Collection<PropertyElement> props = indexHelper.getGlobals(project.getIndex(), project, doc.getFileName(), type.getName(),
								getNode.getRightHandSide().getText());
						String url = getPropertyUrl(props);
										
						if (StringUtil.isNotEmpty(url)) {
							Help result = new Help();
							result.url = url;
							return result;
						}
					}
				}
			} else if (info.type == LocationType.IN_OBJECT_LITERAL_PROPERTY) {
				JSNode targetNode = (JSNode) info.activeNode;
				JSScope scope = ParseUtil.getScopeAtOffset(info.activeNode, info.activeNode.getStartingOffset());
				JSObjectNode objectNode = null;

				// Walk up until we find the object node that contains this property
				while (targetNode instanceof JSObjectNode == false) {
					IParseNode node = targetNode.getParent();

					if (node == null || node instanceof JSParseRootNode) {
						break;
					}
					targetNode = (JSNode) node;
				}
				if (targetNode instanceof JSObjectNode) {
					objectNode = (JSObjectNode) targetNode;
				}

				if (objectNode != null) {
					JSIndexQueryHelper indexHelper = createQueryHelper();
					JSCurrentNodeTypeInferrer advanceInferrer = new JSCurrentNodeTypeInferrer(scope, getProject(), getDocument(), indexHelper, objectNode);

					Map<String, List<ValueElement>> results = ParseUtil.getLiteralPropertyType(objectNode, advanceInferrer, project.getIndex(), indexHelper);
					if (!results.isEmpty()) {
						String propName = info.activeNode.getText();
						// For a quoted key the string value is used instead of the node text.
						if (info.activeNode instanceof JSStringNode) {
							JSStringNode strNode = (JSStringNode) info.activeNode;
							propName = strNode.getString();
						}
						// The map keys are the candidate type names inferred for the literal.
						for (String typeName : results.keySet()) {
							Collection<PropertyElement> props = indexHelper.getGlobals(project.getIndex(), project, doc.getFileName(), typeName, propName);
							String url = getPropertyUrl(props);

							if (StringUtil.isNotEmpty(url)) {
								Help result = new Help();
								result.url = url;
								return result;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Scans properties in collection order and returns the version of the first "url" user agent
	 * that has non-empty text; null if none qualifies.
	 */
	protected String getPropertyUrl(Collection<PropertyElement> props) {
		for (PropertyElement prop : props) {
			System.out.println(prop.getSource());
			// the help url is stored as a user agent with platform "url"
			List<UserAgentElement> userAgents = prop.getUserAgents();
			if (userAgents != null) {
				for (UserAgentElement userAgent : userAgents) {
					if ("url".equals(userAgent.getPlatform())) {
						String url = userAgent.getVersion();
						if (StringUtil.isNotEmpty(url)) {
							return url;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * '.' or a letter gives true; a space, tab, ':' or '&' gives false.
	 */
	protected boolean isValidActivateChars(char activeChar) {
		if (!Character.isWhitespace(activeChar) && activeChar != ':' && activeChar != '&') {
			return true;
		}
		return false;
	}
	
	protected JSIndexQueryHelper createQueryHelper() {
		return getProject().getJSIndexQueryHelper(getDocument());
	}
	
	/**
	 * Maps a location type to the snippet scope added to the document. Value and name positions
	 * reuse the default scope, and any unlisted type yields an empty string.
	 */
	public String getSnippetType(LocationType location,String defaultType)
	{		
		switch (location)
		{
			case IN_ASSIGN_VALUE:
			case IN_ARGUS_VALUE:
			case IN_GLOBAL:
			case IN_VARIABLE_NAME:
				return defaultType;
			case IN_VARIABLE_DECLARATION:
				return "variable.declaration.js";
			case IN_OBJECT_LITERAL_PROPERTY:
				return "object.property.js";
			case IN_PARAMETERS:
				return "parameter.declaration.js";
			case IN_CLASS_BODY:
				return "class.body.js";			
			case IN_STRING_VALUE:
				return "string.js";
			default:
				return "";
		}
	}
	
	/**
	 * Parses only the text from startOffset for length characters, passing startOffset to the
	 * parse state; callers then query the tree with document offsets. Returns null on any failure
	 * except TimeoutException, which is rethrown to the caller.
	 */
	protected JSParseRootNode getAst(TextDocument textDocument, int startOffset, int length) {
		try {
			String source = textDocument.get(startOffset, length);

			JSParseState parseState = new JSParseState(source, startOffset, true, true);
			// JSX is enabled for any file whose name does not end in ".js", e.g. ".vue" or ".jsx".
			parseState.setEnableJsx(!textDocument.getFileName().endsWith(".js"));
			JSParser parser = new JSParser();
			IParseNode ast = parser.parse(parseState).getRootNode();

			if (ast != null && ast instanceof JSParseRootNode) {
				return (JSParseRootNode) ast;
			}
		} catch (Exception e) {
			if (e instanceof TimeoutException) {
				throw (TimeoutException)e;
			}
		}
		return null;
	}
	
	/**
	 * Finds the node at the offset; an offset before the tree start or past its end is clamped to
	 * the tree's first or last offset. An offset in a gap inside the tree, an error node or a
	 * missing tree all give UNKNOWN.
	 */
	public LocationInfo getLocation(JSParseRootNode ast, int offset) 
	{
		LocationInfo result = new LocationInfo();
		IParseNode activeAstNode = null;

		if (ast != null) {
			activeAstNode = ast.getNodeAtOffset(offset);
			if (activeAstNode == null) {
				if (offset < ast.getStartingOffset()) {
					activeAstNode = ast.getNodeAtOffset(ast.getStartingOffset());
				} else if (ast.getEndingOffset() < offset) {
					activeAstNode = ast.getNodeAtOffset(ast.getEndingOffset());
				}
			}
			result.activeNode = activeAstNode;
			result.ast = ast;
		}
		
		if (activeAstNode != null) {
			if (activeAstNode instanceof JSErrorNode) {
				result.type = LocationType.UNKNOWN;
				
			} else {
				// resolve the location type
				JSLocationIdentifier identifier = new JSLocationIdentifier(offset + 1, activeAstNode);

				result.type = identifier.getType();
				result.range = identifier.getReplaceRange();
				
				// A string node forces IN_STRING_VALUE but keeps the identifier's replace range.
				if (activeAstNode instanceof JSStringNode) {
					result.type = LocationType.IN_STRING_VALUE;
				}
			}
		} else {
			result.type = LocationType.UNKNOWN;
		}
		return result;
	}
	
	/**
	 * Classifies the cursor from tokens around option.offset and updates the given location in
	 * place. A case that matches nothing returns the location unchanged.
	 */
	protected LocationInfo getLocationByLexeme(TextDocument textDocument, LocationInfo location, Options option) {
		AssistHelper.checkState();

		int offset = option.offset;
		LocationInfo result = location;
		ILexemeProvider<JSTokenType> lexemeProvider = createLexemeProvider(textDocument, location, option);
		int index = lexemeProvider.getLexemeIndex(offset);

		// No token contains the cursor, so the nearest token before it is examined. It counts as
		// current if it ends exactly at the cursor or is new or var. A dot or equals sign decides
		// the type at once. An identifier followed by a gap goes to the pattern checks below.
		if (index < 0) {
			int candidateIndex = lexemeProvider.getLexemeFloorIndex(offset);
			Lexeme<JSTokenType> lexeme = lexemeProvider.getLexeme(candidateIndex);
			if (lexeme != null) {
				if (lexeme.getEndingOffset() == offset) {
					index = candidateIndex;

				} else if (lexeme.getType() == JSTokenType.NEW) {
					index = candidateIndex;

				} else if (lexeme.getType() == JSTokenType.VAR) {
					index = candidateIndex;

				} else if (lexeme.getType() == JSTokenType.DOT) {
					result.type = LocationType.IN_PROPERTY_NAME;
					return result;

				} else if (lexeme.getType() == JSTokenType.EQUAL) {
					result.type = LocationType.IN_ASSIGN_VALUE;
					return result;

				} else if (lexeme.getType() == JSTokenType.IDENTIFIER) {
					try {
						String prefix = lexeme.getText();
						if (StringUtil.isEmpty(prefix)) {
							result.type = LocationType.UNKNOWN;
							return result;

						}
						
						// match "class Name {" before the identifier
						JSTokenType[] rules = new JSTokenType[] { JSTokenType.CLASS, JSTokenType.IDENTIFIER,
								JSTokenType.LCURLY
						};
						Lexeme<JSTokenType> temp = lexeme;
						List<JSTokenType> ruleList = Arrays.asList(rules);
						Collections.reverse(ruleList);

						boolean matched = true;
						for (JSTokenType type : ruleList) {
							temp = lexemeProvider.getPreviousLexeme(temp.getStartingOffset());
							if (temp == null || temp.getType() != type) {
								matched = false;
								break;
							} 
						}
						if (matched) {
							result.type = LocationType.IN_CLASS_BODY;
							return result;
						}
						
						Lexeme<JSTokenType> prev = lexemeProvider.getPreviousLexeme(lexeme.getStartingOffset());

						if (prev != null) {
							// "export name " gives IN_GLOBAL with the range over the name. "import
							// name " gives IN_GLOBAL without a range. Two identifiers after import
							// set the range over the second.
							if (prev.getType() == JSTokenType.EXPORT) {
								result.range = new Range(lexeme.getStartingOffset(), lexeme.getEndingOffset());
								result.type = LocationType.IN_GLOBAL;
								return result;

							} else if (prev.getType() == JSTokenType.IMPORT) {
								result.type = LocationType.IN_GLOBAL;
								return result;

							} else if (prev.getType() == JSTokenType.IDENTIFIER) {
								prev = lexemeProvider.getPreviousLexeme(prev.getStartingOffset());

								if (prev != null && prev.getType() == JSTokenType.IMPORT) {
									result.range = new Range(lexeme.getStartingOffset(), lexeme.getEndingOffset());
									result.type = LocationType.IN_GLOBAL;
									return result;
								}
							}
						}
					} catch (Exception e) {
						// A failure in these checks is printed, and the location continues
						// unchanged to the checks below.
						e.printStackTrace();
					}
				}
			}
		}

		if (index >= 0) {
			Lexeme<JSTokenType> lexeme = lexemeProvider.getLexeme(index);

			switch (lexeme.getType()) {
				case DOT: {
					result.type = LocationType.IN_PROPERTY_NAME;
					break;
				}
				// An identifier's type depends on the token before it: new gives a constructor,
				// var a declaration, and a dot a property; anything else, or no earlier token,
				// gives a variable name.
				case IDENTIFIER: {
					if (index > 0) {
						Lexeme<JSTokenType> previousLexeme = lexemeProvider.getLexeme(index - 1);

						switch (previousLexeme.getType()) {
							case NEW: {
								result.type = LocationType.IN_CONSTRUCTOR;
								break;
							}
							case VAR: {
								result.type = LocationType.IN_VARIABLE_DECLARATION;
								break;
							}
							case DOT: {
								result.type = LocationType.IN_PROPERTY_NAME;
								break;
							}
							default:
								result.type = LocationType.IN_VARIABLE_NAME;
							break;
						}
					} else {
						result.type = LocationType.IN_VARIABLE_NAME;
					}
					break;
				}
				case NEW: {
					result.type = LocationType.IN_CONSTRUCTOR;
					break;
				}
				// A semicolon right after an identifier counts as global; otherwise the incoming
				// type is kept.
				case SEMICOLON: {
					if (index > 0) {
						Lexeme<JSTokenType> previousLexeme = lexemeProvider.getLexeme(index - 1);

						switch (previousLexeme.getType()) {
							case IDENTIFIER: {
								result.type = LocationType.IN_GLOBAL;
								break;
							}
							default:
								break;
						}
					}
					break;
				}
				case VAR: {
					result.type = LocationType.IN_VARIABLE_DECLARATION;
					break;
				}
				// Right after "(" that does not follow an identifier, as in "if (", the position
				// is global; after a call's name the type is left as is.
				case LPAREN: {
					if (offset == lexeme.getEndingOffset()) {
						Lexeme<JSTokenType> previousLexeme = lexemeProvider.getLexeme(index - 1);

						if (previousLexeme != null && previousLexeme.getType() != JSTokenType.IDENTIFIER) {
							result.type = LocationType.IN_GLOBAL;
						}
					}
					break;
				}
				// Just before ")" the position is global, and an identifier or in token before it
				// becomes the range, e.g. bar in "foo(bar)".
				case RPAREN: {
					if (offset == lexeme.getStartingOffset()) {
						Lexeme<JSTokenType> previousLexeme = lexemeProvider.getLexeme(index - 1);

						if (previousLexeme != null) {
							switch (previousLexeme.getType()) {
								case IDENTIFIER:
								case IN: {
									result.range = new Range(previousLexeme.getStartingOffset(), previousLexeme.getEndingOffset());
									break;
								}
								default:
									break;
							}
							result.type = LocationType.IN_GLOBAL;
						}
					}
					break;
				}
				default:
					break;
			}
		} else if (lexemeProvider.size() == 0) {
			result.type = LocationType.IN_GLOBAL;
			result.range = new Range(offset, offset - 1);
		}
		return result;
	}
	
	private ILexemeProvider<JSTokenType> createLexemeProvider(TextDocument textDocument, LocationInfo location, Options option) {
		int offset = option.offset;
		Scanner scanner = new JSFlexScanner();
		ILexemeProvider<JSTokenType> result;

		// A positive range_start scans exactly the requested range; a start of zero falls through
		// to the statement range, and then to the cursor offset.
		if (option.range_start > 0) {
			result = new JSFlexLexemeProvider(getJFaceDocument(), new Range(option.range_start, option.range_start + option.range_length),scanner);
		} else if (location.statement != null) {
			result = new JSFlexLexemeProvider(getJFaceDocument(), location.statement,scanner);
		} else {
			result = new JSFlexLexemeProvider(getJFaceDocument(), offset,scanner);
		}
		return result;
	}

	/**
	 * Events are computed exactly like completions.
	 */
	public ICompletionProposal[] computeEvents(Options option) {
		return computeCompletions( option);
	}
}

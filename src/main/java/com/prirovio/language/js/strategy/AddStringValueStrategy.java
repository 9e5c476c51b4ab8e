/*
 * Computes completion proposals for a caret inside a JavaScript string literal. doCompute first
 * adds Vuex names. It finds the store's source file through the index's Vue.$store type, parses
 * it, and offers the keys of its state, actions or mutations. Next it infers the types expected at
 * the caret with ParseUtil and sends special cases to handlers looked up in
 * CommonContentProcessor.SPEC_MAPS. These cases are HTML inside a string, CSS objects and
 * selectors, DOM properties and style values. Last, each inferred value becomes a plain proposal.
 * The steps share the result collection, the mutable location.range (the last step to set a
 * replace range decides it) and Options objects from getOption().
 */
package com.prirovio.language.js.strategy;

import com.talralin.build.util.AssistHelper;
import com.talralin.core.logging.IdeLog;
import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.core.util.TimeLogUtils;
import com.talralin.editor.common.extensions.ISpecialListHandler;
import com.talralin.editor.common.extensions.ISpecialValueListLocationType;
import com.talralin.editor.common.extensions.SpecialValueLocationType;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.ReturnTypeElement;
import com.talralin.editor.js.contentassist.model.ValueElement;
import com.talralin.editor.js.htmlext.DomProperties;
import com.talralin.editor.js.htmlext.IAttrNameAware;
import com.talralin.editor.js.htmlext.IHTMLDomPropertiesAware;
import com.talralin.editor.js.htmlext.IJSActivationCharAware;
import com.talralin.editor.js.htmlext.IJSCurrentNodeAware;
import com.talralin.editor.js.htmlext.IPropNameAware;
import com.talralin.editor.js.inferencing.JSTypeMapper;
import com.talralin.editor.js.parsing.JSParseState;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSArrayNode;
import com.talralin.editor.js.parsing.ast.JSConstructNode;
import com.talralin.editor.js.parsing.ast.JSExportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSImportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSMethodNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSReturnNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.Completion;
import com.prirovio.language.Options;
import com.prirovio.language.TextDocument;
import com.prirovio.language.css.CSSContentProcessor;
import com.prirovio.language.html.HTMLContentProcessor;
import com.prirovio.language.html.HTMLDocumentProvider;
import com.prirovio.language.html.HTMLVueContentProcessor;
import com.prirovio.language.js.LocationInfo;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Completion strategy for the inside of string literals. It adds proposals straight to the
 * caller's collection and may reset location.range to control which text the chosen proposal
 * replaces.
 */
public class AddStringValueStrategy extends CommonStrategy {

    /**
     * The steps run in a fixed order: Vuex names, special lists, URI proposals when a parent type
     * is a URI type, then inferred values. An exception stops the remaining steps and is only
     * logged, so proposals added before it stay in result.
     */
    @Override
    protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
    	AssistHelper.checkState();
    	TimeLogUtils log_ = TimeLogUtils.getTimeLog();
		try {
	    	
			//最先处理Vuex = this.$store, has store of type Vuex.Store
			doComputeVuex(result, location, offset);
			
	    	// Filled by infererCurrentNodeType with the types of the enclosing nodes. Later steps
	    	// test it for URI, HTMLElement, Node and HTMLStyleObject.
	    	List<String> parentTypes = new ArrayList<String>();  
	    	// Keys are the type names inferred for the string at the caret, and values are the
	    	// known values for each type. The key set drives the special-list lookup, and the
	    	// values become the final proposals.
	    	Map<String, List<ValueElement>> nodeTypes = ParseUtil.infererCurrentNodeType(location.activeNode, offset, parentTypes, getProject(), getDocument());
			IdeLog.logInfo(null, "探测到当前的结点类型：" + StringUtil.join(",", nodeTypes.keySet()));
			
			log_.logTaskCostTime("探测当前结点类型", true);
			//先处理特殊，如 属性名/值  src、引用等
			doComputeSpecialProposals(location, offset, result, new ArrayList<String>(nodeTypes.keySet()), parentTypes);
			log_.logTaskCostTime("计算特殊列表", true);
			if(ParseUtil.isParentContainURIType(parentTypes)){
				doComputeURIProposals(result, offset, location.activeNode);
				log_.logTaskCostTime("计算文件列表", true);
			}
	    	
			// Every ValueElement of every inferred type becomes its own proposal. Null or empty
			// lists are skipped.
			if(!CollectionsUtil.isEmpty(nodeTypes)){
				Collection<List<ValueElement>> values = nodeTypes.values();
				for(List<ValueElement> valueList : values){
					if(!CollectionsUtil.isEmpty(valueList)){
						for(ValueElement value : valueList){
							addValueProposal(value, offset, result);
						}
					}
				}
			}
		} catch (Exception e) {
			try {
				IdeLog.logError(null, e);
			}
			catch (Exception e1) {
			}
		}
    }

	/**
	 * Walks up from the literal to the enclosing call. It skips an array argument as in
	 * mapState(['x']) or an object pair as in mapState({a: 'x'}). For mapState, mapActions,
	 * mapMutations, commit or dispatch it reads the store definition and proposes the section
	 * keys.
	 */
	private void doComputeVuex(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
		IParseNode currentNode = location.activeNode;
 		//this.commit | this.$store.commit
		// 可能在JSArrayNode 中
		currentNode= currentNode.getParent();
		if(currentNode !=null) {
			if(currentNode instanceof JSArrayNode) {
				currentNode = currentNode.getParent();
				if(currentNode !=null && currentNode instanceof JSArgumentsNode) {
					currentNode = currentNode.getParent();
				}
			}else if(currentNode instanceof JSNameValuePairNode) {
				currentNode = currentNode.getParent();
				if(currentNode !=null && currentNode instanceof JSObjectNode) {
					currentNode = currentNode.getParent();
					if(currentNode !=null && currentNode instanceof JSArgumentsNode) {
						currentNode = currentNode.getParent();
					}
				}
			}
			// Reached directly when the literal is itself a call argument, as in
			// this.$store.commit('x').
			if(currentNode!=null && currentNode instanceof JSArgumentsNode ) {
				currentNode= currentNode.getParent();
			}

			if(currentNode!=null && currentNode instanceof JSInvokeNode ) {
				JSInvokeNode invokeNode = (JSInvokeNode) currentNode;
				
				String mapMethod=null;
				
				// A property chain is compared by its toString form and a plain name by its text.
				// The comparisons below expect the dotted form, such as this.$store.commit.
				if ( invokeNode.getExpression() instanceof JSGetPropertyNode  ){
					mapMethod = invokeNode.getExpression().toString();
				}else {
					mapMethod = invokeNode.getExpression().getText();
				}
				//支持公开方法 mapState, mapActions, mapMutations 以及 commit/dispatch
				boolean opreType = "this.$store.commit".equals(mapMethod)  || "this.commit".equals(mapMethod) ||
						"this.$store.dispatch".equals(mapMethod) || "this.dispatch".equals(mapMethod);
				if("mapState".equals(mapMethod) || "mapActions".equals(mapMethod) || "mapMutations".equals(mapMethod) || opreType){
					//this.$store
					JSIndexQueryHelper jsQueryHelper  =  getProject().getJSIndexQueryHelper(getDocument());
					// The index entry for the $store member of Vue gives the store's type. Each
					// return type has its last dotted segment cut off to form a project-relative
					// path, so src/store.Store becomes src/store.
					Collection<PropertyElement> vuex = jsQueryHelper.getTypeMembers(getProject().getIndex(),"Vue","$store");
					if(!vuex.isEmpty()) {
						for(PropertyElement property : vuex) {
							List<ReturnTypeElement> types = property.getTypes();
							for (ReturnTypeElement returnType : types) {
								String uri = returnType.getType();
								uri = uri.substring(0, uri.lastIndexOf("."));
								// The bare Vuex.Store type is not turned into a file path; only
								// other types are resolved to files.
								if(!"Vuex.Store".equals(uri)){
									//返回类型定义
									String path = getProject().getLocation() + "/" + uri;
	
									// Tries .js, then .vue, then .nvue after the path, and the
									// first existing file wins. A type with none of them is
									// skipped.
									File file = new File(path + ".js");
									if(!file.exists()) {
										file = new File(path + ".vue");
										if(!file.exists()) {
											file = new File(path + ".nvue");
											if(!file.exists()) {
												continue;
											}
										}
									}
									String contents=null;
									try {
										contents = FileUtils.readFileToString(file, "iso8859-1");
										JSParseState parseState = new JSParseState(contents);  
										IParseRootNode ast   = null;
										try {
											ast  = ParserPoolFactory.parse("com.talralin.contenttype.js", parseState).getRootNode();
										}
										catch (Exception e) {
											e.printStackTrace();
										}
										
										if(ast==null) {
											return;
										}
	
										//有子节点  ,可能嵌套Vuex.Store使用
										IParseNode[] children = ast.getChildren();
										//这里的ast就是根节点，且可能存在 JSExportDeclarationNode（我们需要的）
										for(IParseNode child : children) {
											// Only export declarations are inspected. For export
											// default new Vuex.Store({...}) the child is the
											// construct itself. An exported identifier is followed
											// to its assigned value when that value is a
											// construct.
											if(child instanceof JSExportDeclarationNode) {
												IParseNode target = child.getChild(0);
												if(target instanceof JSIdentifierNode) {
													// 判断是否有JSEqualsNode节点
													JSNode equalNode = ParseUtil.getEqualsExpressNode(target);
													if(equalNode instanceof JSConstructNode) {
														target = equalNode;
													}
												}
												if(target instanceof JSConstructNode) {
													// The constructor's first argument must be an object
													// literal holding the store options; any other shape
													// yields nothing.
													IParseNode argumentNode = ((JSConstructNode) target).getArguments();
													argumentNode = argumentNode.getChild(0);
													if(argumentNode instanceof JSObjectNode){
														JSObjectNode options = (JSObjectNode) argumentNode;
														for(IParseNode option: options.getChildren()) {
															// The section to read follows the helper: mapActions
															// reads actions, mapMutations reads mutations, and
															// mapState as well as commit and dispatch read
															// state. commit and dispatch also accept actions and
															// mutations through opreType.
															String target2 = "state";
															if("mapActions".equals(mapMethod)){
																target2="actions";
															}else if("mapMutations".equals(mapMethod)){
																target2="mutations";
															}
															if(option instanceof JSNameValuePairNode) {
																Options option2 = getOption();
																String name = ((JSNameValuePairNode) option).getName().getText();
																if(name.equals(target2) || (opreType && (name.equals("actions") || name.equals("mutations")) )) {
																	IParseNode value = ((JSNameValuePairNode) option).getValue();
																	// A shorthand entry such as { mutations } has no
																	// value, so its name node is used and then resolved
																	// to what it is bound to.
																	if(value==null) {
																		value= ((JSNameValuePairNode) option).getName();
																	}
																	if(value instanceof JSIdentifierNode) {
																		// An identifier is replaced by the first node it is
																		// bound to, which may be an import declaration or an
																		// object literal.
																		List<JSNode> equals = ParseUtil.getEqualsIdentifierNode(value);
																		value = equals.get(0);
																	}
																	// For an imported section, the quoted from-path is
																	// stripped of its quotes, resolved against the store
																	// file's URI and made project-relative. The same
																	// .js/.vue/.nvue lookup and parse then runs on that
																	// module. For example, './mutations' resolved
																	// against file:/p/store/index.js gives
																	// file:/p/store/mutations.
																	if(value instanceof JSImportDeclarationNode) {
																		JSImportDeclarationNode target3 = (JSImportDeclarationNode) value;
																		JSNode fromNode = target3.getFromNode();
																		String filePath = fromNode.toString() ;
																		if((filePath.startsWith("'") || filePath.startsWith("\"")) &&
																				(filePath.endsWith("'") || filePath.endsWith("\""))) {
																			filePath = filePath.substring(1, filePath.length()-1);
																		}
																		URI resolve = file.toURI().resolve(filePath);
																		URI relativeDocumentPath = getProject().getRelativeDocumentPath(resolve);
																		String importPath = getProject().getLocation() + "/" + relativeDocumentPath;
																		File fileJs = new File(importPath + ".js");
																		if(!fileJs.exists()) {
																			fileJs = new File(importPath + ".vue");
																			if(!fileJs.exists()) {
																				fileJs = new File(importPath + ".nvue");
																				if(!fileJs.exists()) {
																					// A missing module skips only this option, and the
																					// loop goes on with the next store option.
																					continue;
																				}
																			}
																		}
																		contents=null;
																		try {
																			contents = FileUtils.readFileToString(fileJs, "iso8859-1");
																			parseState = new JSParseState(contents);  
																			IParseRootNode ast2   = null;
																			try {
																				ast2  = ParserPoolFactory.parse("com.talralin.contenttype.js", parseState).getRootNode();
																			}
																			catch (Exception e) {
																				e.printStackTrace();
																			}
																			
																			if(ast2==null) {
																				// An unparsable module skips this option but not the
																				// rest of the store options.
																				continue;
																			}
							
																			//有子节点  ,可能嵌套Vuex.Store使用
																			IParseNode[] children2 = ast2.getChildren();
																			//这里的ast2就是根节点，且可能存在 JSExportDeclarationNode（我们需要的）
																			for(IParseNode child2 : children2) {
																				// The exported object literal replaces value. If
																				// several exports qualify, the last one found is
																				// used.
																				if(child2 instanceof JSExportDeclarationNode) {
																					IParseNode target2_ = child2.getChild(0);
																					if(target2_ instanceof JSIdentifierNode) {
																						List<JSNode> equals2 = ParseUtil.getEqualsIdentifierNode(target2_);
																						target2_ = equals2.get(0);
																					}
																					if(target2_ instanceof JSObjectNode) {
																						value= target2_;
																					}
																				}
																			}
																			
																		}
																		 catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
																	// Each key of the section object becomes a proposal.
																	// A plain pair uses its name text. A value-less pair
																	// whose name is a method node uses the method name,
																	// or its first child's text when that name is empty.
																	if(value instanceof JSObjectNode) {
																		for(IParseNode target2_ : value.getChildren()) {
																			if(target2_ instanceof JSNameValuePairNode) {
																				JSNameValuePairNode target3 = (JSNameValuePairNode) target2_;
																				String displayString=null;
																				if(target3.getValue()==null) {
																					IParseNode name2 = target3.getName();
																					if(name2 instanceof JSMethodNode) {
																						String methodName = ((JSMethodNode) name2).getMethodName();
																						if(methodName.equals("")) {
																							methodName=name2.getChild(0).toString();
																						}
																						displayString = methodName;
																					}
																				}else {
																					displayString=((JSNameValuePairNode) target3).getName().getText();
																				}
																				if(displayString != null) {
																					// The proposal replaces the prefix typed before the
																					// caret, as taken from the current options.
																					createCompletion(offset, displayString, option2,result);
																				}
																			}
																		}
																	}
																	
																}
															}
														}
													}
												}
											}
										}
									}
									 catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
	
	}
	private void doComputeURIProposals(Collection<ICompletionProposal> result, int offset, IParseNode activeNode) {
	}
	
	 /**
     * 创建提示
     * @param offset
     * @param displayName
     * @param option2
     * @param result
     */
	private void createCompletion(int offset, String displayName, Options option2, Collection<ICompletionProposal> result) {
		  // With offset 20 and prefix 'co', the range starts at 18 and spans the display name's
		  // length, and replaceLength is 2. The whole prefix is therefore replaced by the name.
		  int startOffset = offset - option2.prefix.length();
          Completion c = Completion.create(Completion.Type.ATTRIBUTE, displayName, displayName,
          		new Range(startOffset, startOffset + displayName.length()));
          c.replaceLength =option2.prefix.length();	
          result.add(c);
		
	}

	/**
	 * Offers names usable inside a Vue.component template string: data keys, props array entries
	 * and computed keys from the component's options object. When the template sits in a
	 * component: pair, four fixed router names are offered instead. Nothing is added unless the
	 * Vue HTML processor returns a region for the options.
	 */
	private void doVueComponentTemplateProposals(int offset,Collection<ICompletionProposal> result, Options option2, JSStringNode strNode, TextDocument html){
		HTMLVueContentProcessor hTMLVueContentProcessor = new HTMLVueContentProcessor(); 
		hTMLVueContentProcessor.init(getProject(), html);
		//确保html有分区器
		IDocument doc = html.asJFaceDocument();
		
		// A fresh TextDocument may lack a partitioner, so an HTML document provider is connected
		// before matches needs the partitions.
		if (doc.getDocumentPartitioner() == null){
			new HTMLDocumentProvider().connect(doc);
		}
		
		ITypedRegion region = hTMLVueContentProcessor.matches(getProject(), doc, option2);
		if(region == null){
			return ;
		}
		// The literal must be the value of a template: pair in an object literal. That object is
		// either an argument of Vue.component(...) or the value of a component: pair.
		if(strNode.getParent() instanceof JSNameValuePairNode){
			JSNameValuePairNode node = (JSNameValuePairNode) strNode.getParent();
			if("template".equals(node.getName().getText())){
				IParseNode objNode = node.getParent();
				if(objNode instanceof JSObjectNode){
					IParseNode argNode = objNode.getParent();
					if(argNode instanceof JSArgumentsNode){
						//可能是 a.b(function(){  })
						IParseNode invokeNode = argNode.getParent();
						if(invokeNode instanceof JSInvokeNode){
							IParseNode getPropertyNode = ((JSInvokeNode) invokeNode).getExpression();
							if(getPropertyNode instanceof JSGetPropertyNode){
								JSGetPropertyNode getPropertyNode2 = (JSGetPropertyNode) getPropertyNode;
								if("Vue".equals(getPropertyNode2.getLeftHandSide().getText()) 
								   && "component".equals(getPropertyNode2.getRightHandSide().getText())){
									//data 
									JSNode dataNode = (JSNode) ((JSObjectNode) objNode).getProperties().get("data");
									if(dataNode instanceof JSFunctionNode){
										JSFunctionNode fnNode = (JSFunctionNode) dataNode;
										List<JSReturnNode> returnNodes = fnNode.getReturnNodes();
										for(JSReturnNode returnNode : returnNodes){
											//TODO 可能是其他节点
											IParseNode expr = returnNode.getExpression();
											if(expr instanceof JSObjectNode){
												dataNode= (JSObjectNode) expr;
											}
										}
									}else if(dataNode instanceof JSObjectNode){
										dataNode= (JSObjectNode) dataNode;
									}else if(dataNode instanceof JSIdentifierNode){
										//data2
										dataNode = ParseUtil.getEqualsExpressNode(dataNode);
										if(dataNode instanceof JSObjectNode){
											dataNode= (JSObjectNode)dataNode;
										}
									}
									if(dataNode instanceof JSObjectNode){
										for(IParseNode child : dataNode.getChildren()){
											if(child instanceof JSNameValuePairNode){
												String displayName = ((JSNameValuePairNode) child).getName().getText();
												createCompletion(offset, displayName ,option2,result);
											}
										}
									}
									JSNode propsNode = (JSNode) ((JSObjectNode) objNode).getProperties().get("props");
									// Only the array form of props yields names, one for each
									// string entry.
									if(propsNode instanceof JSArrayNode){
										for(IParseNode child : propsNode.getChildren()){
											if(child instanceof JSStringNode){
												JSStringNode propNode = (JSStringNode) child;
												String displayName = propNode.getString();
												createCompletion(offset, displayName ,option2,result);
											}
										}
									}
									// Only computed entries written as name/value pairs in an
									// object literal are offered.
									JSNode computedNode = (JSNode) ((JSObjectNode) objNode).getProperties().get("computed");
									if(computedNode instanceof JSObjectNode){
										for(IParseNode child : computedNode.getChildren()){
											if(child instanceof JSNameValuePairNode){
												JSNameValuePairNode attrNode = (JSNameValuePairNode) child;
												String displayName = attrNode.getName().getText();
												createCompletion(offset, displayName ,option2,result);
											}
										}
									}
								}
							}
						}
					}else if(argNode instanceof JSNameValuePairNode){
						IParseNode nameNode = ((JSNameValuePairNode) argNode).getName();
						if(nameNode instanceof JSIdentifierNode && "component".equals(nameNode.getText())){
							createCompletion(offset, "$route" ,option2,result);
							createCompletion(offset, "currentRoute" ,option2,result);
							createCompletion(offset, "app" ,option2,result);
							createCompletion(offset, "mode" ,option2,result);
						}
					}
				}
			}
		}
	}
	
	/**
	 * HTML inside a string is completed on the string's own content, and the method then ends
	 * there. Otherwise CSS objects and selectors go to a CSS processor. After that, every type
	 * with a handler in SPEC_MAPS, including the synthetic types added here, adds its own list.
	 */
	private void doComputeSpecialProposals(LocationInfo location, int offset,
			Collection<ICompletionProposal> result, ArrayList<String> nodeTypes, List<String> parentTypes) {
		boolean processed=false;
		// HTMLString applies only when the literal's content contains '<'. An empty or plain
		// string falls through to the other handlers.
		if(nodeTypes.contains("HTMLString") && location.activeNode !=null &&  location.activeNode instanceof JSStringNode ){
			JSStringNode strNode = (JSStringNode) location.activeNode;
			if(StringUtil.isNotEmpty(strNode.getString()) && strNode.getString().indexOf("<") !=-1 ){
				Options option_ = getOption();
				// Moves the option offset into the string's own coordinates. With the literal
				// starting at 100 and the caret at 110, the inner offset is 110 - 100 - 1 = 9; the
				// 1 skips the opening quote.
				option_.offset = option_.offset - strNode.getStartingOffset() -1 ;
				HTMLContentProcessor hTMLContentProcessor = new HTMLContentProcessor();
				TextDocument html = new TextDocument(strNode.getString());
				html.setLangId("html");
				html.setScope("text.html.basic");
				html.setURI(getDocument().getURI());
				hTMLContentProcessor.init(html, getProject());
				// 处理vue的component
				doVueComponentTemplateProposals(offset , result, option_ ,strNode, html);
				//处理html内部的
				ICompletionProposal[] computeCompletions = hTMLContentProcessor.computeCompletions(option_);
				if(computeCompletions !=null){
					boolean overrideReplaceRange = false;
					for(ICompletionProposal proposal : computeCompletions){
						if(proposal instanceof Completion){
							Completion cp = (Completion) proposal;
							if (cp.replaceOffset != -1) {
								// The inner proposals carry offsets relative to the string
								// content, so they are shifted back by the literal's start plus
								// one. A value of -1 means unset and is left unchanged.
								cp.replaceOffset = cp.replaceOffset + strNode.getStartingOffset() + 1;
								// The first shifted replace range becomes location.range. If no
								// proposal had one, the range falls back to the prefix ending at
								// the caret.
								if(!overrideReplaceRange){
									location.range = new Range(cp.replaceOffset,cp.replaceOffset+cp.replaceLength);
									overrideReplaceRange = true;
								}
							}
							//转换双引号
							if(com.prirovio.core.utils.StringUtil.isNotEmpty(cp.replaceString) && strNode.getText().charAt(0) == '"' ){
								cp.replaceString = cp.replaceString.replace('"', '\'');
							}
							if(cp.selectionOffset !=-1){
								cp.selectionOffset = cp.selectionOffset+strNode.getStartingOffset() + 1;
							}
							result.add(cp);
						}
					}
					if (!overrideReplaceRange) {
						location.range = new Range(offset - option_.prefix.length(), offset);
					}
				}
				// Set even when the HTML processor returned nothing, so the CSS and special
				// handlers below never run for HTML strings.
				processed=true;
			}
		
		}
		if(processed){
			return;
		}
		
		/*
		 * CSS对象
		 */
		if (JSTypeMapper.getInstance().isCSSObject(nodeTypes)) {
			handleCSSString(location, result);
		/*
		 * CSS选择器
		 */
		}else if (JSTypeMapper.getInstance().isCSSSelector(nodeTypes)) { 
			CSSContentProcessor processor = new CSSContentProcessor();
			processor.init(getDocument(), getProject());
			Options option = getOption();
			// The range covers the literal's content without its quotes. For 'a b', the length 5
			// becomes 3 starting one char in; a literal not closed yet has only its opening quote.
			String literal = location.activeNode.getText();
			option.range_start	= location.activeNode.getStartingOffset() + 1; // range start offset
			option.range_length	= literal.length() - (isClosed(literal) ? 2 : 1);	// range length
			
			ICompletionProposal[] completions = processor.computeCompletions(option);
			IRange replaceRange = processor.getReplaceRange();
			// A replace range from the processor wins. Otherwise the range is the prefix ending at
			// option.offset.
			if (replaceRange != null) {
				location.range = processor.getReplaceRange();
			}
			else {
				location.range = new Range(option.offset - option.prefix.length(), option.offset);
			}

			if (completions != null) {
				result.addAll(Arrays.asList(completions));
			}
		}
		/*
		 * html dom
		 */
		JSNode equalsExpressNode = ParseUtil.getEqualsExpressNode(location.activeNode);
		//等式节点是JSGetPropertyNode或JSNameValuePairNode才加入
			if( parentTypes.contains("HTMLElement") || parentTypes.contains("Node") ){
				if(equalsExpressNode !=null && ( equalsExpressNode instanceof JSGetPropertyNode 
						|| equalsExpressNode instanceof JSNameValuePairNode) ) {
					nodeTypes.add("HTMLElement.properties");
				}
			}else if(parentTypes.contains("HTMLStyleObject")){
				//例如 1). “style''
				nodeTypes.add("HTMLStyleObject.String");
			}
    	// The loop also covers the types just appended. Types without a SPEC_MAPS handler are
    	// skipped, and an exception in one type is printed before the loop moves on.
    	for(String type : nodeTypes){
    		ISpecialListHandler handler = CommonContentProcessor.SPEC_MAPS.get(type);
    		if (handler == null) {
				continue;
			}
    		handler.init(getDocument(), getProject());
    		try {
    			String complexType=type;
        		//value
        		boolean cssValues=false;
        		// HTMLStyleObject.color is cut after the first dot to color and treated as a CSS
        		// value. HTMLStyleObject.String is not a CSS value. Any other type counts as a CSS
        		// value only when an enclosing type is HTMLStyleObject.
        		if(complexType.startsWith("HTMLStyleObject")){
        			String subType = type.substring(type.indexOf(".")+1);
        			if(!"String".equalsIgnoreCase(subType)){
        				cssValues=true;
        				type = subType;
        			}
        		}else{
        			//css values
        			if(parentTypes.contains("HTMLStyleObject")){
        				//例如从styles里面遍历出来
        				cssValues=true;
        			}
        		}
    			// Holds the handlers to run. It gets this type's handler only when no property
    			// name supplied any.
    			List<ISpecialListHandler> emptyHandler = new ArrayList<>();
				// An attribute-aware handler may be swapped for the handler registered under the
				// attribute's type. Otherwise the handler is told the attribute name.
				if (handler instanceof IAttrNameAware) {
					IAttrNameAware specialList = (IAttrNameAware) handler;
					String attrName = specialList.inferrerAttrName(equalsExpressNode);
					if (StringUtil.isNotEmpty(attrName)) {
						if("style".equals(attrName)) {
							//css写在style="" 中，属于css string
							handleCSSString(location, result);
							// A style attribute means the string holds CSS. It is completed as a
							// CSS string, and returning here skips every remaining type.
							return ;
						}
						String attrType = specialList.getAttrType(attrName,equalsExpressNode);
						if(CommonContentProcessor.SPEC_MAPS.get(attrType) !=null) {
							handler= CommonContentProcessor.SPEC_MAPS.get(attrType);
						}else {
							specialList.setAttrName(attrName);
						}
					}
				}
				
				
				// When a property name is found, every SPEC_MAPS handler for its types runs in
				// place of the current one, and the values are marked as CSS. If no handler
				// matches, the current handler runs with the property name set.
				if (handler instanceof IPropNameAware) {
					IPropNameAware specialList = (IPropNameAware) handler;
					String propName = specialList.inferrerPropName(equalsExpressNode);
					if (StringUtil.isNotEmpty(propName)) {
						//优先于attrName
						List<String> propNameTypes = specialList.getPropNameTypes(propName);
						if(!CollectionsUtil.isEmpty(propNameTypes)) {
							for(String proType : propNameTypes) {
								if(CommonContentProcessor.SPEC_MAPS.get(proType) !=null) {
									emptyHandler.add(CommonContentProcessor.SPEC_MAPS.get(proType));
								}
							}
						}
						//一定是css的值
						specialList.setPropName(propName);
						cssValues=true;
					}
					
					
				}

				if(emptyHandler.isEmpty()) {
					emptyHandler.add(handler);
				}
    			
    			
				for(ISpecialListHandler handle : emptyHandler) {
					handler=handle;
					// Initialised again because the handler may have been replaced by an attribute
					// or property lookup.
					handler.init(getDocument(), getProject());

					if( handler instanceof IHTMLDomPropertiesAware  ){
						IHTMLDomPropertiesAware domAware = (IHTMLDomPropertiesAware) handler;
						DomProperties inferrerDomProperties = ParseUtil.inferrerDomProperties(equalsExpressNode,null);
						domAware.setDomProperties(inferrerDomProperties);
					}
					
					if(handler instanceof IJSCurrentNodeAware){
						IJSCurrentNodeAware aware = (IJSCurrentNodeAware) handler;
						if(location.activeNode instanceof JSNode){
							//TODO 需修改为正确的节点
							aware.setCurrentNode(equalsExpressNode);
						}
					}
					
					if(handler instanceof IJSActivationCharAware){
						IJSActivationCharAware aware = (IJSActivationCharAware) handler;
						aware.setActivationChar(location.activeChar);
						aware.setAutoActivated(location.autoActivated);
					}
					
					if(handler instanceof ISpecialValueListLocationType){
						ISpecialValueListLocationType locationType = (ISpecialValueListLocationType) handler;
						// Tells the handler whether the values belong to CSS inside JS or to HTML
						// inside JS, following the CSS-value decision above.
						if(cssValues){
							locationType.setLocationType(SpecialValueLocationType.IN_JS_CSS);
						}else{
							locationType.setLocationType(SpecialValueLocationType.IN_JS_HTML);
						}
					}
					
					// The set drops duplicate proposals from a single handler before they join
					// result.
					Set<ICompletionProposal> proposals = new HashSet<ICompletionProposal>();
					//不使用建议的replaceRange
					// a literal not closed yet has no quote at its end to leave out
					String literal = location.activeNode.getText();
					// The range passed starts after the opening quote and, for a closed literal,
					// ends one before the ending offset so the closing quote is left out.
					int end = location.activeNode.getEndingOffset() - (isClosed(literal) ? 1 : 0);
					handler.doComputeSpecialProposals(offset, new Range(location.activeNode.getStartingOffset()+1, end), proposals,false);
					result.addAll(proposals);
					
					//重新设置范围
					if(handler.getReplaceRange() !=null){
						// A handler's replace range overrides location.range. With several
						// handlers, the last one that supplies a range wins.
						location.range = handler.getReplaceRange();
					}										
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}

	}
	
	/**
	 * 处理css字符串
	 * @param result
	 */
	protected void handleCSSString(LocationInfo location,Collection<ICompletionProposal> result){
		// Completes the literal's content as CSS, using a CSS processor over the whole JS document
		// and limited to the span inside the quotes. For an unclosed 'ab, the text length 3 gives
		// a range length of 2.
		CSSContentProcessor processor = new CSSContentProcessor();
		processor.init(getDocument(), getProject());
		processor.setNeedComputeLocationType(false);
		Options option = getOption();
		String literal = location.activeNode.getText();
		option.range_start	= location.activeNode.getStartingOffset() + 1; // range start offset
		option.range_length	= literal.length() - (isClosed(literal) ? 2 : 1);	// range length
		
		ICompletionProposal[] completions = processor.computeCompletions(option);
		IRange replaceRange = processor.getReplaceRange();
		if (replaceRange != null) {
			// The processor's range wins; otherwise the typed prefix before option.offset is
			// replaced.
			location.range = processor.getReplaceRange();
		}
		else {
			location.range = new Range(option.offset - option.prefix.length(), option.offset);
		}
			
		if (completions != null) {
			result.addAll(Arrays.asList(completions));
		}
	}
	
	private void addValueProposal(ValueElement value, int offset, Collection<ICompletionProposal> result) {
        // Uses the inherited five-argument createCompletion, with the value's name as label and
        // its description as detail, not the range-based overload in this class.
        result.add(createCompletion(value.getName(), value.getDescription(), "", Completion.Type.ATTRIBUTE, -1));
    }

	@Override
	public List<HashMap<String,Object>> getFuncDetail(LocationInfo location,int offset){
		return null;
	}

	/**
	 * Whether a string literal's text ends with its opening quote.
	 */
	private static boolean isClosed(String literal) {
		// Compares the last character with the first, so 'ab' and "ab" count as closed, while 'ab"
		// does not. A text of one character, such as a lone opening quote, is never closed.
		return literal.length() > 1 && literal.endsWith(literal.substring(0, 1));
	}
}

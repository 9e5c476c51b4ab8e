/*
 * Builds JavaScript content-assist index data for one file. requestIndex parses the file into an
 * AST, and processParseResults walks that tree and its global JSScope through a fixed series of
 * steps: the type table, class nodes, global symbols, window members, in-place invoked functions,
 * webview ids, Vue/Vuex/VueRouter constructs, imports and per-extension module exports. Each step
 * produces TypeElement objects. Some are written to the index at once through writeIndex, and all
 * end up in typeElementList, the state shared by every step. flushJSIndexCacher merges that list
 * by type name, saveIndex and submitIndex hand it to JSIndexCacher, and submitTypeElements
 * serializes it with Kryo for the local index service.
 */
package com.talralin.editor.js.contentassist.index;

import com.talralin.build.util.BuildHelper;
import com.talralin.core.IFilter;
import com.talralin.core.build.BuildTerminateException;
import com.talralin.core.logging.IdeLog;
import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.core.util.TimeLogUtils;
import com.talralin.editor.js.JSMetadataLoader;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.index.inferencing.JSIndexNodeTypeInferrer;
import com.talralin.editor.js.contentassist.index.inferencing.JSIndexSymbolTypeInferrer;
import com.talralin.editor.js.contentassist.inferencing.JSAssistSymbolTypeInferrer;
import com.talralin.editor.js.contentassist.model.AliasFunctionElement;
import com.talralin.editor.js.contentassist.model.AliasPropertyElement;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.ReturnTypeElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSGetPropertyCollector;
import com.talralin.editor.js.inferencing.JSObjectPropertiesCollector;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.inferencing.JSTypeCollection;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.talralin.editor.js.parsing.JSParseState;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSArrayNode;
import com.talralin.editor.js.parsing.ast.JSClassNode;
import com.talralin.editor.js.parsing.ast.JSConstructNode;
import com.talralin.editor.js.parsing.ast.JSElementsNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSImportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParametersNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.editor.js.sdoc.model.DocumentationBlock;
import com.talralin.editor.js.sdoc.model.ExtendsTag;
import com.talralin.editor.js.sdoc.model.Tag;
import com.talralin.editor.js.sdoc.model.TagType;
import com.talralin.editor.js.sdoc.model.Type;
import com.talralin.index.core.AbstractRemoteFileIndexingParticipant;
import com.talralin.index.core.BuildContextType;
import com.talralin.index.core.Index;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.util.ParseUtil;
import com.talralin.parsing.xpath.ParseNodeXPath;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.prirovio.core.stats.Stats;
import com.prirovio.index.service.ILocalIndexService;
import com.prirovio.index.service.IndexRequest;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.LibraryRequest;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.CommonModuleProcessor;
import com.prirovio.language.js.IModuleProcessor;
import com.prirovio.language.js.QuickAppModuleProcessor;
import com.prirovio.language.js.VueModuleProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.jaxen.JaxenException;
import org.jaxen.XPath;

/**
 * Holds per-instance state across one processParseResults run: typeElementList collects every
 * element built by the process methods, and isNeedReflush decides whether the list is cleared
 * first, whether writeIndex writes anything and whether the list is merged at the end.
 */
public class JSFileIndexingParticipant extends AbstractRemoteFileIndexingParticipant
{
	/**
	 * Compiled once in the static block below; it stays null if compilation throws, and
	 * processLambdas then finds no functions.
	 */
	private static XPath LAMBDAS_IN_SCOPE;

	/**
	 * Static, so all instances share it; each constructor call puts the same four keys again,
	 * replacing the processors. Keys are lower-case file extensions, matched against the extension
	 * computed in processParseResults.
	 */
	private static Map<String, IModuleProcessor> fModuleProcessors = new HashMap<String, IModuleProcessor>();
	
	/**
	 * Used for the writeType and writeRequires calls; created once per participant.
	 */
	private JSIndexWriter indexWriter;
	/**
	 * Accumulates type elements from every processing step; flushJSIndexCacher replaces it with a
	 * merged list, and saveIndex and submitIndex pass it on.
	 */
	private List<TypeElement> typeElementList;
	/**
	 * Gates the clear at the start of processParseResults, every writeIndex call and the final
	 * flush; the constructor sets it to true.
	 */
	private boolean isNeedReflush = false;
	
	public boolean isNeedReflush() {
		return isNeedReflush;
	}
	
	public void setNeedReflush(boolean isNeedReflush) {
		this.isNeedReflush = isNeedReflush;
	}
	
	/**
	 * JSFileIndexingParticipant
	 */
	public JSFileIndexingParticipant()
	{
		// 注册quickapp模块处理
		fModuleProcessors.put("ux", new QuickAppModuleProcessor());
		// "ux" and "nml" each get their own QuickAppModuleProcessor instance, so both extensions
		// are processed the same way.
		fModuleProcessors.put("nml", new QuickAppModuleProcessor());
		fModuleProcessors.put("vue", new VueModuleProcessor());
		fModuleProcessors.put("js", new CommonModuleProcessor());

		// Enabled by default, so a fresh participant writes types to the index and merges its list
		// after each parse.
		isNeedReflush = true;

		indexWriter = new JSIndexWriter();
		typeElementList = new ArrayList<TypeElement>();
	}

	/**
	 * getGlobals
	 * 
	 * @param root
	 * @param needSleep
	 * @param init
	 * @return
	 */
	protected JSScope getGlobals(IParseNode root,boolean needSleep, boolean init)
	{
		// Only a JSParseRootNode yields a scope; for any other root this returns null and
		// processParseResults skips every indexing step. When init is true the scope is reset
		// before use.
		JSScope result = null;

		if (root instanceof JSParseRootNode)
		{
			JSParseRootNode rootNode = (JSParseRootNode) root;
			rootNode.setUtf8(true);
			// The delay flag follows the request's sleep setting, and the build time gap is reset
			// after the globals are computed in that mode.
			rootNode.setDelay(needSleep);
			result = rootNode.getGlobals();
			if(needSleep)
				BuildHelper.resetTimeGap();
		}

		if(init && result != null)
		{
			result.reset();
		}
		return result;
	}
	
	static
	{
		try
		{
			// Selects function nodes that are invoked where they are written, either wrapped in a
			// group under an invoke node, as in (function(){...})(), or as a direct child of the
			// first invoke child of the evaluated node.
			LAMBDAS_IN_SCOPE = new ParseNodeXPath("invoke/group/function|invoke[position() = 1]/function"); //$NON-NLS-1$
		}
		catch (JaxenException e)
		{
			IdeLog.logError(null, e);
		}
	}
	
	/**
	 * processLambdas
	 * 
	 * @param project
	 * @param globals
	 * @param node
	 * @param document
	 */
	private List<PropertyElement> processLambdas(Project project, JSScope globals, IParseNode node, TextDocument document)
	{
		List<PropertyElement> result = Collections.emptyList();
		
		try
		{
			// A null XPath gives a null result, so the method returns the empty list without
			// running a query.
			Object queryResult = (LAMBDAS_IN_SCOPE != null) ? LAMBDAS_IN_SCOPE.evaluate(node) : null;

			if (queryResult != null)
			{
				@SuppressWarnings("unchecked")
				List<JSFunctionNode> functions = (List<JSFunctionNode>) queryResult;

				if (!functions.isEmpty())
				{
					result = new ArrayList<PropertyElement>();

					for (JSFunctionNode function : functions)
					{
						// Looking up the scope at the body's start offset yields the function's
						// own scope, so its window assignments and parameters are resolved there
						// rather than in the globals.
						JSScope scope = globals.getScopeAtOffset(function.getBody().getStartingOffset());
						result.addAll(processWindowAssignments(project, scope, document));
						result.addAll(processSDocs(project, scope, document));
						result.addAll(processLambdasArgs(project, scope, function, document));
						// Recurses into the body with the global scope, because getScopeAtOffset
						// is always called on globals; nested in-place functions at any depth are
						// therefore collected into the same result.
						result.addAll(processLambdas(project, globals, function.getBody(), document));
					}
				}
			}
		}
		catch (JaxenException e)
		{
			IdeLog.logError(null, e);
		}

		return result;
	}
	
	/**
	 * Walks only the direct children of the scope's range node and checks their doc blocks for
	 * alias or constructor tags. Whichever tags are found, the method returns an empty list.
	 */
	protected Collection<? extends PropertyElement> processSDocs(Project index, JSScope scope, TextDocument document) {
		IRange range = scope.getRange();
		if(range instanceof IParseNode) {
			IParseNode parseNode = (IParseNode)range;
			for(IParseNode child : parseNode) {
				if(child instanceof JSNode) {
					JSNode node = (JSNode)child;
					DocumentationBlock block = node.getDocumentation();
					if(block != null) {
						if(block.hasTag(TagType.ALIAS)) {
							// TODO 处理alias，另起方法
							// TODO 处理普通function根据sdoc中定义的返回值注入，另起方法
						}else if(block.hasTag(TagType.CONSTRUCTOR)) {
							// TODO 构造函数，另起方法
						}
					}
				}
			}
		}
		return Collections.emptyList();
	}

	/**
	 * processLambdasArgs <br>
	 * 处理闭包方法的参数
	 * @param project
	 * @param scope
	 * @param function
	 * @param document
	 * @return
	 */
	protected Collection<PropertyElement> processLambdasArgs(Project project, JSScope scope, JSFunctionNode function, TextDocument document){
		// processLambdas only passes functions from the XPath result, so this null branch is
		// reached only by other callers.
		if(function == null) {
			return null;
		}
		Collection<PropertyElement> results = new ArrayList<PropertyElement>();
		try {
			// The casts require the function's grandparent to be the invoke node, as in the
			// invoke/group/function shape. Any other shape throws, and the catch below records the
			// exception through Stats.
			JSParametersNode paramsNode = (JSParametersNode)function.getParameters();
			JSInvokeNode ivkNode = (JSInvokeNode) function.getParent().getParent();
			JSArgumentsNode argsNode = (JSArgumentsNode) ivkNode.getArguments();
			
			for(IParseNode child : paramsNode.getChildren()) {
				// Parameters and arguments are paired by position. For (function(a, b){})(x)
				// parameter a pairs with x, and b has no argument, so it is skipped below.
				int paramIndex = paramsNode.getChildIndex(child);
				String propertyName = child.getText();
				IParseNode argNode = argsNode.getChild(paramIndex);
				// Argument expressions belong to the caller's code, so their types are inferred in
				// the parent scope. A scope without a parent is skipped for that reason.
				if(argNode == null || scope.getParentScope() == null) {
					continue;
				}
				
				// 处理闭包中的参数类型问题
				JSIndexNodeTypeInferrer typeInferrer = new JSIndexNodeTypeInferrer(scope.getParentScope(), project, document);
				typeInferrer.visit((JSNode) argNode);
				List<String> types = typeInferrer.getTypes();
				// Removes the generic ObjectLiteral marker so that only named types are attached
				// to the parameter's property collection.
				if(types!=null && types.contains("ObjectLiteral"))/* 判断是否是参数，参数类型移除ObjectLiteral*/
					types.remove("ObjectLiteral");
				JSIndexSymbolTypeInferrer inferrer = new JSIndexSymbolTypeInferrer(scope, project, document);
				List<PropertyElement> propertys = new ArrayList<PropertyElement>();
				// Takes the parameter's property collection from the function scope's object, then
				// adds each inferred type to it so its members can be listed below.
				JSPropertyCollection propertyCollect = inferrer.getSymbolProperty(scope.getObject(), propertyName);
				for(String type : types) { /* 类型转属性集合*/
					propertyCollect.addType(type);
				}
				for(String prop : propertyCollect.getPropertyNames()) {
					PropertyElement propEl = inferrer.getSymbolPropertyElement(propertyCollect, prop);
					if(propEl != null) {
						propertys.add(propEl);
					}
				}
				// Each inferred type gets its own TypeElement carrying every property found. For
				// types [Foo, Bar] with three properties, two elements of three properties each
				// are written and appended to typeElementList.
				if(!propertys.isEmpty()) {
					for(String type : types) { /* 类型转属性集合*/
						TypeElement typeEl = new TypeElement();
						typeEl.setName(type);
						for(PropertyElement prop : propertys) {
							typeEl.addProperty(prop);
						}
						// 存到typeElementList中
						writeIndex(project.getIndex(), document.getURI(), typeEl);
						typeElementList.add(typeEl);
					}
				}
			}
			
		}catch(Exception e) {
			Stats.addExceptionInfo(e);
		}
		return results;
	}

	public void processParseResults(IndexRequest request, IParseNode ast, IProgressMonitor monitor)
	{
		// Both checks come first. The metadata check can block until the library metadata job
		// finishes, and the project check may load the project's cached index before any inference
		// reads it.
		checkMetadataIndex(request); // 检查语言库
		checkProjectIndex(request); // 检查项目内部索引
		
		// 80 ticks are reserved here, but no sub-tasks consume them; sub.done() at the end
		// completes the monitor.
		SubMonitor sub = SubMonitor.convert(monitor,80);
		
		TextDocument document = request.getDocument();
		
		TimeLogUtils log = TimeLogUtils.getTimeLog();
		// Without reflush, types from earlier parses stay in the list and are merged with this
		// file's types.
		if (isNeedReflush())
		{
			typeElementList.clear();
		}

		// init=true resets the scope, so symbols inferred in an earlier pass do not carry over.
		JSScope globals = getGlobals(ast,request.isNeedSleep(),true);
		log.logTaskCostTime("建立索引符号表",true);

		if (globals != null)
		{
			try{
				// 1：处理JSScope的表结构，主要是把该文件里变量符号以type的形式放入
				processTypeTable(globals,request,document);
				log.logTaskCostTime("处理索引类型表",true);
				
				// 2：处理class类的
				processClassNode(globals, request, document);
				
				// 3：处理globle里的符号
				TypeElement type = JSTypeUtil.createGlobalType(JSTypeUtil.getDefaultGlobalType());

				JSIndexSymbolTypeInferrer symbolInferrer = new JSIndexSymbolTypeInferrer(globals, getProject(request), document);
				// A full build sets the sleep flag, and the inferrer is told about it so it can
				// throttle the same way this method does.
				symbolInferrer.setFullBuild(request.isNeedSleep());
				List<PropertyElement> props = symbolInferrer.getScopeProperties();
				log.logTaskCostTime("获取全局属性 ",true);
			
				int i=0;
				for (PropertyElement property : props)
				{	
					// sleep only counts and pauses during full builds; in other builds i stays 0.
					i = sleep(request, i);
					// An alias property is added under its alias name here and under its own name
					// on the next line, so completion offers both.
					processAliasPropertyElement(type, property);
					type.addProperty(property);
				}
				
				// 4：处理window.xxxx = xxxx的定义
				i=0;
				for (PropertyElement property : processWindowAssignments(getProject(request),globals,document))
				{
					i = sleep(request, i);
					processAliasPropertyElement(type, property);
					type.addProperty(property);
				}
				log.logTaskCostTime("处理Window赋值",true);

				// 5：处理闭包结构的节点
				i=0;
				for (PropertyElement property : processLambdas(getProject(request),globals,ast,document))
				{
					i = sleep(request, i);
					processAliasPropertyElement(type, property);
					type.addProperty(property);
				}
				log.logTaskCostTime("处理闭包",true);
				
				// 6: 处理webview的id参数
				processWebViewIDString(getProject(request).getIndex(),ast,document.getURI());
				log.logTaskCostTime("处理WebViewID",true);
				
				// 7: 处理Vue.component定义的组建
				processVueComponentDefine(getProject(request), ast, document);
				
				// 8: 处理new Vue定义的对象
				processNewVueDefine(getProject(request),ast,document);

				// 9: 处理new Vuex.Store定义的对象
				processVuexStore(getProject(request), ast, document);
				
				// 10：处理new VueRouter定义的对象
				processNewVueRouterDefine(getProject(request),ast,document);

				// 11：处理引用import的类定义
				final List<JSImportDeclarationNode> importNodes = new ArrayList<>();
				// The filter records import declarations and returns true for every node, so the
				// whole tree is visited and imports at any depth are collected.
				ParseUtil.treeApply(ast, new IFilter<IParseNode>()
				{
					@Override
					public boolean include(IParseNode item)
					{
						if (item instanceof JSImportDeclarationNode) {
							importNodes.add((JSImportDeclarationNode)item);
						}
						return true;
					}
				} , true);
				// Visiting each import lets the inferrer register the imported types; its return
				// values are not read here.
				JSIndexNodeTypeInferrer typeInferrer = new JSIndexNodeTypeInferrer(globals, getProject(request), document);
				for(JSImportDeclarationNode importNode : importNodes) {
					typeInferrer.visit(importNode);
				}
				
				// 12：设置浏览器兼容性
				String relativizeLocation = null;
				// With project file:/ws/p/ and file file:/ws/p/js/a.js, relativize gives js/a.js.
				// A file outside the project comes back unchanged, and an exception leaves the
				// source null.
				try {
					URI projectURI = request.getProjectURI();
					URI fileURI = request.getIndexURI();
					relativizeLocation = projectURI.relativize(fileURI).toString();
				} catch (Exception e) {
					relativizeLocation = null;
				}
				
				
				i = 0;
				// Every property on the global type, alias copies included, is marked for all user
				// agents and tagged with the file's relative location.
				for (PropertyElement property : type.getProperties()) {
					i = sleep(request, i);
					property.setHasAllUserAgents();
					property.setSource(relativizeLocation);
				}
				
				// 首先匹配module.exports和export导出的对象。获取其中种种定义，存入typeElementList中
				String fileExt = new Path(request.getIndexURI().getPath()).getFileExtension().toLowerCase();	// 获得扩展名
				// Picks the processor by extension, so a .vue file uses VueModuleProcessor. Its
				// exported types are written to the index and appended to the shared list.
				if(fModuleProcessors.containsKey(fileExt)) {
					IModuleProcessor moduleProcessor = fModuleProcessors.get(fileExt);
					if(moduleProcessor != null) {
						List<TypeElement> types = moduleProcessor.processModule(getProject(request), globals, ast, document);
						for(TypeElement typeEl : types) {
							writeIndex(getIndex(request), document.getURI(), typeEl);
						}
						typeElementList.addAll(types);
					}
				}
				// 把各类型的构造函数加入全局类型
				for(TypeElement typeEl : typeElementList) {
					List<FunctionElement> constructors = typeEl.getConstructors();
					if(!constructors.isEmpty()) {
						for(FunctionElement constructor : constructors) {
							type.addProperty(constructor);
						}
					}
				}

				log.logTaskCostTime("设置浏览器兼容性",true);
				
				// 将type转存到索引中
				writeIndex(getProject(request).getIndex(), document.getURI(), type);
				log.logTaskCostTime("写入索引",true);
				
				// 把当前的type存入变量中
				typeElementList.add(type);
				// JSIndexSymbolTypeInferrer keeps types in static storage. Copying them and
				// clearing right after keeps one file's types from leaking into the next file's
				// list.
				typeElementList.addAll(JSIndexSymbolTypeInferrer.getTypes());
				JSIndexSymbolTypeInferrer.clearTypes();
			}catch(BuildTerminateException e){
				// 构建被终止时仍继续处理未识别类型并刷新缓存
			}finally{
				// Runs even when the build is terminated, so the element for unrecognized property
				// accesses is still written and added before the flush.
				processNonrecognitionType(getProject(request).getIndex(), document.getURI(), ast, request.isNeedSleep());
				log.logTaskCostTime("计算全提示",true);
			}

			// 刷新JS索引数据到缓存中
			if (isNeedReflush())
			{
				// Merges the elements collected above by name before saveIndex or submitIndex
				// reads the list.
				flushJSIndexCacher(getProject(request).getIndex(), document.getURI(),request.isNeedSleep());
			}
			log.logTaskCostTime("刷新内存中的语法库",true);
		}
		sub.done();
	}
	
	private void processClassNode(JSScope globals, IndexRequest request, TextDocument document) {
		// One inferrer is created up front and used for every class symbol in the global scope.
		JSAssistSymbolTypeInferrer symbolInferrer = new JSAssistSymbolTypeInferrer(globals, getProject(request), document, false);
		for (String localName : globals.getLocalSymbolNames())
		{
			JSPropertyCollection property = globals.getLocalSymbol(localName);
			for(JSNode value : property.getValues()) {
				if(value instanceof JSClassNode) {
					// A symbol with two class values yields two elements of the same name;
					// flushJSIndexCacher merges them later. These elements are added to the list
					// but not written here.
					typeElementList.add(symbolInferrer.getClassType(property,value));
				}
			}
		}
	}
	
	/**
	 * processVueDefine: 处理Vue.component定义的组件（组件的注册有全局注册和局部注册）
	 * @param project
	 * @param ast
	 * @param document
	 */
	private void processVueComponentDefine(Project project, IParseNode ast, TextDocument document) {

		List<JSInvokeNode> invocations = new ArrayList<JSInvokeNode>();

		// Matches calls whose callee text is exactly Vue.component, at any depth in the tree.
		findInvokeNode(ast, invocations,
				CollectionsUtil.newSet("Vue.component")); //$NON-NLS-1$
		Collection<String> components = new HashSet<String>();
		for (JSInvokeNode ivkNode : invocations)
		{
			 
			IParseNode args = ivkNode.getArguments();
			// 注册方法
			if (args.isEmpty())
			{
				continue;
			}
			
			// Only a string first argument names the component; calls with a computed name are
			// ignored.
			if(args.getFirstChild() instanceof JSStringNode)
			{
				JSStringNode compStr = (JSStringNode) args.getFirstChild();
				components.add(compStr.getString());

				// <editor-fold defaultstate="collapsed" desc="处理全局组件 产生的ChildNode">
				if(args.getChildCount() == 2 && ast instanceof JSParseRootNode)
				{
					// 全局组件注册
					JSParseRootNode rootNode = (JSParseRootNode) ast;
					// name 为 组建名称
					if(args.getLastChild() instanceof JSObjectNode) {
						CommonModuleProcessor.indexHTMLVueComponent(project, document, args, compStr.getString());
					}else {
						CommonModuleProcessor.indexVueComponent(project, document, rootNode, args.getLastChild(), compStr.getString());
					}
				}
				// </editor-fold>
			}
			// TODO 局部注册, 局部组件通过HTML注入
			// 也要跟着Vue文件所引用的进行注入
		}

		// The HashSet removes duplicate names, so the joined list has each component once, in no
		// fixed order.
		String value = StringUtil.join(",", components); //$NON-NLS-1$
		addIndex("js.vue.component", value); //$NON-NLS-1$
		
	}
	
	/**
	 * processNewVueDefine: 处理new Vue定义的对象
	 * 
	 * @param project
	 * @param ast
	 * @param document
	 */

	private void processNewVueDefine(Project project, IParseNode ast, TextDocument document)
	{
		List<JSConstructNode> constructNodes = new ArrayList<JSConstructNode>();
		// findConstructNode matches new Vue(...) at any depth; the text check below compares child
		// 0, the constructor expression, against Vue again.
		findConstructNode(ast, constructNodes, CollectionsUtil.newSet("Vue")); //$NON-NLS-1$
		
		Collection<String> newvues = new HashSet<String>();
		for(JSConstructNode node : constructNodes) {
			if("Vue".equals(node.getChild(0).getText())) {
				TypeElement vueType = new TypeElement();
				vueType.setName("Vue");
				JSArgumentsNode argNode = (JSArgumentsNode) node.getArguments();
				// Only an object literal as the first argument is inspected; new Vue(options) with
				// a variable yields no vueType.
				JSObjectNode objectNode = (argNode.getChild(0) instanceof JSObjectNode) ? (JSObjectNode)argNode.getChild(0) : null;
				//处理Vue.Store
				if(objectNode != null) {
					for(IParseNode parseNode : objectNode.getChildren()) {
						if(parseNode instanceof JSNameValuePairNode) {
							JSNameValuePairNode nameValuePairNode = (JSNameValuePairNode)parseNode;
							IParseNode nameNode = null;
							// A pair without a value is shorthand, as in { store }, so the name is
							// resolved to the expression assigned to it. A key named store is
							// resolved through its value, and any other key uses its value node
							// directly.
							if(nameValuePairNode.getValue() == null) {
								nameNode = com.talralin.editor.js.contentassist.ParseUtil.getEqualsExpressNode(nameValuePairNode.getName());
							}else if("store".equals(nameValuePairNode.getName().getText())) {
								nameNode = com.talralin.editor.js.contentassist.ParseUtil.getEqualsExpressNode(nameValuePairNode.getValue());
							}else {
								nameNode = nameValuePairNode.getValue();
							}
							if(nameNode instanceof JSImportDeclarationNode) {
								JSImportDeclarationNode importNode = (JSImportDeclarationNode)nameNode;
								JSNode fromNode = importNode.getFromNode();
								String refPath = fromNode.toString();
								// 去掉首位的引号
								if((refPath.startsWith("'") || refPath.startsWith("\"")) && (refPath.endsWith("'") || refPath.endsWith("\""))) {
									refPath = refPath.substring(1,refPath.length()-1);
								}
								URI refUri = document.getURI().resolve(refPath);
								refUri = project.getRelativeDocumentPath(refUri);
								String moduleId = Path.fromPortableString(refUri.getPath()).removeFileExtension().toPortableString()+".exports";
								// 索引文件没有.exports的情况下，找到与之含有同级目录的文件名（即无后缀的文件名）index的文件。例如util/store -> util/store.exports -> util/store/index.exports
								JSIndexQueryHelper indexHelper = project.getJSIndexQueryHelper(document);
								Collection<TypeElement> typeElements = indexHelper.getTypes(project.getIndex(), moduleId, true);
								if(typeElements.isEmpty()) {
									moduleId = Path.fromPortableString(refUri.getPath()).removeFileExtension().toPortableString()+"/index"+".exports";
									typeElements = indexHelper.getTypes(project.getIndex(), moduleId, true); 
								}
								
								for(TypeElement element : typeElements) {
									for(PropertyElement propertyElement : element.getProperties()) {
										// An exported Store member means the import is a Vuex
										// store. The Vue type then gets a $store property typed as
										// the module's exports, and empty mapState, mapActions and
										// mapMutations types are added.
										if("Store".equals(propertyElement.getName())) {
											PropertyElement property = new PropertyElement();
											property.setName("$store");
											property.addType(moduleId);
											vueType.addProperty(property);
											
											// mapState的定义
											TypeElement mapStateElement = new TypeElement();
											mapStateElement.setName("mapState");
											typeElementList.add(mapStateElement);
											// mapActions的定义
											TypeElement mapActionsElement = new TypeElement();
											mapActionsElement.setName("mapActions");
											typeElementList.add(mapActionsElement);
											// mapMutations的定义
											TypeElement mapMutationsElement = new TypeElement();
											mapMutationsElement.setName("mapMutations");
											typeElementList.add(mapMutationsElement);
										}
									}
								}
								// The import case is complete for this pair, so the invocation
								// checks below are skipped.
								continue;
							}else if(nameNode instanceof JSInvokeNode) {
								// The callee text chooses the helper; the first argument of
								// mapState, mapMutations or mapActions must resolve to an import
								// declaration for members to be copied.
								String methodName = ((JSInvokeNode) nameNode).getExpression().getText();
								JSInvokeNode invokeNode = (JSInvokeNode)nameNode;
								//mapState的处理
								if("mapState".equals(methodName)) {
									JSArgumentsNode argsNode = (JSArgumentsNode)invokeNode.getArguments();
									IParseNode argNode1 = argsNode.getChild(0);
									IParseNode eqNode = com.talralin.editor.js.contentassist.ParseUtil.getEqualsExpressNode(argNode1);
									if(eqNode instanceof JSImportDeclarationNode) {
										JSImportDeclarationNode importNode = (JSImportDeclarationNode)eqNode;
										JSNode fromNode = importNode.getFromNode();
										String refPath = fromNode.toString();
										// 去掉首位的引号
										if((refPath.startsWith("'") || refPath.startsWith("\"")) && (refPath.endsWith("'") || refPath.endsWith("\""))) {
											refPath = refPath.substring(1,refPath.length()-1);
										}
										URI refUri = document.getURI().resolve(refPath);
										refUri = project.getRelativeDocumentPath(refUri);
										// 当前获取的state信息可能在util/store.exports.state上，也可能会因为index导致在util/store文件夹的util/store/index.exports.state中定义
										String moduleId = refUri.toString()+".exports.state";
										JSIndexQueryHelper indexHelper = project.getJSIndexQueryHelper(document);
										Collection<TypeElement> typeElements = indexHelper.getTypes(project.getIndex(), moduleId, true);
										for(TypeElement typeElement : typeElements) {
											for(PropertyElement property : typeElement.getProperties()) {
												vueType.addProperty(property);
											}
										}
									}
								}
								//mapMutations/mapActions的处理
								if("mapMutations".equals(methodName) || "mapActions".equals(methodName)) {
									JSArgumentsNode argsNode = (JSArgumentsNode) invokeNode.getArguments();
									IParseNode argNode1 = argsNode.getChild(0);
									IParseNode eqNode = com.talralin.editor.js.contentassist.ParseUtil.getEqualsExpressNode(argNode1);
									if(eqNode instanceof JSImportDeclarationNode) {
										JSImportDeclarationNode importNode = (JSImportDeclarationNode)eqNode;
										JSNode fromNode = importNode.getFromNode();
										String refPath = fromNode.toString();
										// 去掉首位的引号
										if((refPath.startsWith("'") || refPath.startsWith("\"")) && (refPath.endsWith("'") || refPath.endsWith("\""))) {
											refPath = refPath.substring(1,refPath.length()-1);
										}
										URI refUri = document.getURI().resolve(refPath);
										refUri = project.getRelativeDocumentPath(refUri);
										String moduleId = refUri.toString()+".exports.actions";
										JSIndexQueryHelper indexHelper = project.getJSIndexQueryHelper(document);
										Collection<TypeElement> typeElements = indexHelper.getTypes(project.getIndex(), moduleId, true);
										// Actions and mutations from the same module are both
										// merged into the Vue type, so either helper makes both
										// sets visible.
										typeElements.addAll(indexHelper.getTypes(project.getIndex(), refUri.toString()+".exports.mutations", true));
										for(TypeElement typeElement : typeElements) {
											for(PropertyElement property : typeElement.getProperties()) {
												vueType.addProperty(property);
											}
										}
									}
								}
							}
						}
					}
					// Added only when an options object was found; it is not written to the index
					// here.
					typeElementList.add(vueType);
				}
			}
			IParseNode argNode = node.getArguments();
			if (!argNode.isEmpty())
			{	
				// Runs for every construct, whether or not an options object was found; an empty
				// el value is skipped.
				String element = findElementInConstruct(argNode);
				if(StringUtil.isEmpty(element)) {
					continue;
				}
				newvues.add(element);
			}
		}
		
		String value = StringUtil.join(",", newvues); //$NON-NLS-1$
		addIndex("js.vue.el", value); //$NON-NLS-1$
		// 如果有new Vue或者使用import vue
		// vue, vuex, vue-router也继承进去
		if(!constructNodes.isEmpty()) {
			LibraryRequest req = new LibraryRequest();
			req.projectPath= project.getLocation();
			req.libraries=new String[] {"vue.2.x", "vuex.3.x", "vuerouter.3.x"};
			LanguageServer.addLibraries(req);
			
			/*注入vue项目下HTML与_router.html额外提示*/
			CommonModuleProcessor.processVueRouterTag(project, document);
		}
	}
	
	/**
	 * processNewVueRouterDefine: 处理new VueRouter定义的路由参数
	 * 
	 * @param project
	 * @param ast
	 * @param document
	 */

	private void processNewVueRouterDefine(Project project, IParseNode ast, TextDocument document)
	{
		List<JSConstructNode> constructNodes = new ArrayList<JSConstructNode>();
		findConstructNode(ast, constructNodes, CollectionsUtil.newSet("VueRouter")); //$NON-NLS-1$
		
		for(JSConstructNode node : constructNodes) {
			// new VueRouter({});
			IParseNode argNode = node.getArguments();
			// Walks each object argument's properties looking for a routes key.
			if(argNode instanceof JSArgumentsNode) {
				for(IParseNode option : argNode.getChildren()) {
					if(option instanceof JSObjectNode) {
						JSObjectNode objectNode = (JSObjectNode)option;
						for(IParseNode property : objectNode.getChildren()) {
							if(property instanceof JSNameValuePairNode) {
								String name = ((JSNameValuePairNode)property).getName().toString();
								if("routes".equals(name)) {
									IParseNode valueNode = ((JSNameValuePairNode) property).getValue();
									if(valueNode == null) {
										// This return leaves the whole method, so any VueRouter
										// constructs after this one are not examined.
										return;
									}
									// Only the first child of the routes value is inspected, and
									// only when that child is an object node.
									IParseNode route = valueNode.getChild(0);
									if(route instanceof JSObjectNode) {
										/*
										 * 支持VueRouter下path的*与:的路由情况
										 */
										for(IParseNode child : route.getChildren()) {
											if(child instanceof JSNameValuePairNode) {
												String path = ((JSNameValuePairNode)child).getName().toString();
												if("path".equals(path)) {
													IParseNode pathValueNode = ((JSNameValuePairNode)child).getValue();
													if(pathValueNode instanceof JSStringNode) {
														String pathValue = ((JSStringNode)pathValueNode).getString();
														// For "/user/:id/post/:pid" the split gives ["",
														// "user", ":id", "post", ":pid"]. The loop below
														// keeps id and pid as String properties of
														// Route.params.
														String[] fields = pathValue.split("/");
														// 从库里找类型元素
														JSIndexQueryHelper queryHelper = project.getJSIndexQueryHelper(document);
														// Each Route type found in the index gets a return
														// type on its params property pointing at the new
														// Route.params element.
														Collection<TypeElement> typeElements = queryHelper.getTypes(project.getIndex(), "Route", true);
														Iterator<TypeElement> iter = typeElements.iterator();
														while(iter.hasNext()) {
															TypeElement typeElement = iter.next();
															PropertyElement propertyElement = typeElement.getProperty("params");
															// 创建Route.params的类型元素
															TypeElement typeElementParams = new TypeElement();
															typeElementParams.setName("Route.params");
															for(String field:fields) {
																if(field.startsWith(":")) { /* 匹配参数字段的定义 "/ab/:cd"，取出cd*/
																	field = field.substring(1);
																	PropertyElement fieldElement = new PropertyElement();
																	fieldElement.setName(field);
																	fieldElement.addType("String");
																	typeElementParams.addProperty(fieldElement);
																}
															}
															ReturnTypeElement rtnType = new ReturnTypeElement();
															rtnType.setTypeElement(typeElementParams);
															propertyElement.addType(rtnType);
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
		}
		
	}
	
	/**
	 *  new Vuex.Store({
	 *  	actions:{}, ...
	 *  })
	 *  
	 * @param project
	 * @param ast
	 * @param document
	 */
	
	private void processVuexStore(Project project, IParseNode ast, TextDocument document) 
	{
		List<JSConstructNode> constructNodes = new ArrayList<JSConstructNode>();
		findConstructNode(ast, constructNodes, CollectionsUtil.newSet("Vuex.Store")); //$NON-NLS-1$
		
		Collection<String> newVuexStores = new HashSet<String>();
		// No new Vuex.Store in the file means no index entry is added.
		if(constructNodes.isEmpty()) {
			return;
		}
		// The set holds one entry, this file's module id, so the stored value names the file that
		// creates a store.
		String uri = JSTypeUtil.getModuleId(project.getURI(), document.getURI());
		newVuexStores.add(uri);
		String value = StringUtil.join(",", newVuexStores); //$NON-NLS-1$
		addIndex("js.vuex.store", value); //$NON-NLS-1$
	}
	
	/**
	 * processWebViewIDString: 寻找所有中plus.webview.{create,open}, mui.openWindow,
	 * mui.preload， mui.init等调用的参数对象与参数名，使用参数名作为url（页面内"ID"）输入补全提示
	 * 
	 * @param index
	 * @param ast
	 * @param location
	 */

	private void processWebViewIDString(Index index, IParseNode ast, URI location)
	{
		List<JSInvokeNode> invocations = new ArrayList<JSInvokeNode>();

		// Matches these callee texts exactly as written, at any depth of the tree.
		findInvokeNode(ast, invocations,
				CollectionsUtil.newSet("plus.webview.create", "plus.webview.open", "mui.openWindow", "mui.preload", "$.openWindow", "$.preload", "mui.init", "$.init")); //$NON-NLS-1$
		Collection<String> ids = new HashSet<String>();

		for (JSInvokeNode ivkNode : invocations)
		{

			IParseNode args = ivkNode.getArguments();

			// 注册方法
			if (args.isEmpty())
			{
				continue;
			}
			// plus.webview.open(pageURI, id, ...)
			if (args.getChild(0) instanceof JSObjectNode)
			{
				String exprString = ivkNode.getExpression().toString();
				// mui.init and $.init take their pages from the subpages array, and each object in
				// it is read as a webview options object. Other callees pass their first object
				// argument directly.
				if("mui.init".equals(exprString) || "$.init".equals(exprString)) {
					JSObjectPropertiesCollector objColl = new JSObjectPropertiesCollector();
					objColl.visit((JSNode)args.getChild(0));
					Map<String, JSNode> props = objColl.getProperties();
					JSNode pageNodes = props.get("subpages");
					JSNode valueNode = com.talralin.editor.js.contentassist.ParseUtil.getEqualsExpressNode(pageNodes);
					if(valueNode != null && valueNode instanceof JSArrayNode) {
						JSArrayNode arrNode = (JSArrayNode)valueNode;
						// Array nodes wrap their items in an elements node, so the loop descends
						// one extra level to reach each object.
						for(IParseNode elements : arrNode) {
							if(elements instanceof JSElementsNode) {
								for(IParseNode child : elements) {
									if(child instanceof JSObjectNode) {
										processWebviewOptions(ids, (JSObjectNode)child);
									}
								}
							}
						}
					}
					continue;
				} else {
					processWebviewOptions(ids, (JSObjectNode) args.getChild(0));
					continue;
				}
			}
			// Positional form, as in plus.webview.open('a.html', 'detail'), which records detail.
			// The second argument may also be a variable, as long as it resolves to a string
			// literal.
			if(args.getChildCount() > 1) { // [url, id]的问题
				IParseNode idNode = args.getChild(1);
				JSNode jsnode = com.talralin.editor.js.contentassist.ParseUtil.getEqualsExpressNode(idNode);
				if(jsnode instanceof JSStringNode) {
					JSStringNode idString = (JSStringNode) jsnode;
					ids.add(idString.getString());
				}
			}
		}

		String value = StringUtil.join(",", ids); //$NON-NLS-1$
		addIndex("js.webview.id", value); //$NON-NLS-1$

	}

	/**
	 * @param ids
	 * @param options
	 */
	protected void processWebviewOptions(Collection<String> ids, JSObjectNode options)
	{
		// An id takes precedence over url. {url:'a.html', id:'A'} records A, while {url:'a.html'}
		// records a.html. Only values that resolve to string literals count.
		JSObjectPropertiesCollector objCollector = new JSObjectPropertiesCollector();
		objCollector.visit(options);

		 
		// Object.id
		// 或者，id-value pair 用url代替
		Map<String, JSNode> optionProperties = objCollector.getProperties();
		JSNode idNode = optionProperties.get("id");
		if (idNode != null)
		{
			JSNode valueNode = com.talralin.editor.js.contentassist.ParseUtil.getEqualsExpressNode(idNode);
			if (valueNode instanceof JSStringNode)
			{
				JSStringNode idString = (JSStringNode) valueNode;
				ids.add(idString.getString());
			}
		}
		else
		{
			// w/out id, use url
			JSNode urlNode = optionProperties.get("url");
			if (urlNode != null)
			{
				JSNode valueNode = com.talralin.editor.js.contentassist.ParseUtil.getEqualsExpressNode(urlNode);
				if (valueNode instanceof JSStringNode)
				{
					JSStringNode idString = (JSStringNode) valueNode;
					ids.add(idString.getString());
				}
			}
		}
	}

	/**
	 * processTypeTable <br>
	 * 处理类型表<br>
	 * <div style="color:red"><b>由于在处理过程中会存在局部变量类型获取，容易被覆盖影响后续更新，所以放在前面处理</div>
	 * @param scope
	 * @param request
	 * @param document
	 */
	protected void processTypeTable(JSScope scope, IndexRequest request, TextDocument document)
	{
		// For each collected type name, builds a TypeElement from its properties, adds prototype
		// members when the collection is named this, and adds @extends parents and static members
		// from the local symbol. Each type is appended to the list but not written here.
		JSTypeCollection typeTable = scope.getTypes();

		if (typeTable == null)
		{
			return;
		}

		// index all collected types (with prototype properties)
		for (String typeName : typeTable.getTypeNames())
		{
			// A fresh inferrer is made for each type name.
			JSIndexSymbolTypeInferrer symbolInferrer = new JSIndexSymbolTypeInferrer(scope, getProject(request), document);
			TypeElement type = JSTypeUtil.createEmptyType(typeName);
			JSPropertyCollection property = typeTable.getPropertyCollection(typeName);

			if (property != null && property.hasProperties())
			{
				for (String propName : property.getPropertyNames())
				{
					PropertyElement prop = symbolInferrer.getSymbolPropertyElement(property, propName);

					if (prop != null)
					{
						type.addProperty(prop);
					}
				}

				// collect inherent properties only
				if ("this".equals(property.getName()))
				{
					JSPropertyCollection typeProp = scope.getLocalSymbol(typeName);

					if (typeProp != null && typeProp.hasProperty("prototype"))
					{
						JSPropertyCollection props = typeProp.getProperty("prototype");
						
						for (String propName : props.getPropertyNames())
						{
							PropertyElement prop = symbolInferrer.getSymbolPropertyElement(props, propName);

							if (prop != null)
							{
								type.addProperty(prop);
							}
						}
					}
				}
			}

			// if local property type is the same as the type collection name, no need to process further
			if (property != null && typeName.equals(property.getName()))
			{
				// do nothing...
			}
			else
			{
				// collect extends types from sdoc in local symbol collection
				JSPropertyCollection typeProperty = scope.getLocalSymbol(typeName);

				if (typeProperty != null)
				{
					processFuncTypeValues(type, typeProperty);
				}
				// collect static properties and figure out parent types
				if (typeProperty != null && typeProperty.hasProperties())
				{
					JSIndexNodeTypeInferrer typeInferrer = new JSIndexNodeTypeInferrer(scope, getProject(request), document);

					processFuncTypeProperties(type, typeProperty, symbolInferrer, typeInferrer);
				}
			}

			typeElementList.add(type);
		}
	}

	/**
	 * processFuncTypeProperties <br>
	 * 处理方法类型中的所有属性
	 * @param type
	 * @param typeProperty
	 * @param symbolInferrer
	 * @param typeInferrer
	 */
	protected void processFuncTypeProperties(TypeElement type, JSPropertyCollection typeProperty, JSIndexSymbolTypeInferrer symbolInferrer, JSIndexNodeTypeInferrer typeInferrer)
	{
		// Each static property name of the type's local symbol is examined once for every value
		// assigned to it.
		for (String staticPropName : typeProperty.getPropertyNames())
		{
			JSPropertyCollection staticProperty = typeProperty.getProperty(staticPropName);

			if (staticProperty == null)
			{
				continue;
			}

			for(JSNode value : staticProperty.getValues()){
				// A prototype assignment sets parents rather than members: Foo.prototype = new
				// Bar() makes Bar a parent type of Foo.
				if ("prototype".equals(staticPropName))
				{
						List<String> propTypeNames = typeInferrer.getTypeNames(value);
	
						if (CollectionsUtil.isNotEmpty(propTypeNames))
						{
							for (String parentTypeName : propTypeNames)
							{
								type.addParentType(parentTypeName);
							}
						}
				}
				else
				{
					// Called with the same arguments for each value, so a static name with two
					// assigned values is added twice; how duplicates combine depends on
					// TypeElement.addProperty.
					PropertyElement prop = symbolInferrer.getSymbolPropertyElement(typeProperty, staticPropName);
	
					// NOTE: This is a little strange, but for CLASS properties we are putting them in a map as well
					if (prop != null)
					{
						prop.setIsClassProperty(true);
						type.addProperty(prop);
					}
				}
			}
		}
	}

	/**
	 * processFuncTypeValues <br>
	 * 根据SDOC中定义的@extends继承关系，把继承上级赋值到现对象中（背景在于类型的提示中）
	 * @param type
	 * @param typeProperty
	 */
	protected void processFuncTypeValues(TypeElement type, JSPropertyCollection typeProperty)
	{
		// Only values whose doc block carries @extends contribute. A comment with @extends {Base}
		// makes Base a parent of the type.
		for (JSNode value : typeProperty.getValues())
		{
			DocumentationBlock block = value.getDocumentation();
			if (block == null || !block.hasTag(TagType.EXTENDS))
			{
				continue;
			}
			List<Tag> tags = block.getTags(TagType.EXTENDS);
			for (Tag tag : tags)
			{
				ExtendsTag extendsTag = (ExtendsTag) tag;
				for (Type eType : extendsTag.getTypes())
				{
					type.addParentType(eType.getName());
				}
			}
		}
	}

	/**
	 * processAliasPropertyElement <br>
	 * 处理类的别名属性
	 * @param type
	 * @param property
	 */
	protected void processAliasPropertyElement(TypeElement type, PropertyElement property)
	{
		// Add aliased properties as regular properties
		if (property instanceof AliasPropertyElement)
		{
			// The copy constructor duplicates the element, which is then renamed to the alias; the
			// original stays under its own name through the caller's next addProperty.
			AliasPropertyElement aliasProperty = (AliasPropertyElement) property;
			PropertyElement alias = new PropertyElement(aliasProperty);

			alias.setName(aliasProperty.getAliasName());
			type.addProperty(alias);
		}
		else if (property instanceof AliasFunctionElement)
		{
			AliasFunctionElement aliasFunction = (AliasFunctionElement) property;
			FunctionElement alias = new FunctionElement(aliasFunction);

			alias.setName(aliasFunction.getAliasName());
			type.addProperty(alias);
		}
	}
	
	private int sleep(IndexRequest request, int i){
		// The throttle counter runs only for full builds, as signalled by the request's sleep
		// flag.
		boolean isFullBuild = request.isNeedSleep();
        return sleep(i,isFullBuild);
	}
	
	/**
	 * Increments and passes the count to BuildHelper.sleepLoop only when isFullBuild is true;
	 * otherwise the count is returned as is.
	 */
	private int sleep(int i,boolean isFullBuild){
		if(isFullBuild)
		{
			i++;
			BuildHelper.sleepLoop("JS_INDEX_TYPE",i);
		}
		return i;
	}
	
	

	/**
	 * flushJSIndexCacher
	 * 
	 * @param index
	 * @param location
	 * @param isFullBuild
	 */
	
	public void flushJSIndexCacher(Index index,URI location,boolean isFullBuild)
	{
		// Merges elements of the same name. The first occurrence becomes the target, and later
		// ones add their properties to it: [Foo{a}, Bar{x}, Foo{b}] becomes Foo{a,b} and Bar{x}.
		// Null elements and null properties are skipped.
		if (CollectionsUtil.isEmpty(typeElementList))
		{
			return;
		}
		HashMap<String, TypeElement> map = new HashMap<String, TypeElement>();
		String key = "";
		int i=0;
		for (TypeElement typeElement : typeElementList)
		{
			if (typeElement == null)
			{
				continue;
			}
			i = sleep(i,isFullBuild);
			key = typeElement.getName();
			if (!map.containsKey(key))
			{
				map.put(key, typeElement);
			}
			else
			{
				TypeElement te = map.get(key);
				List<PropertyElement> propertyElements = typeElement.getProperties();
				for (PropertyElement propertyElement : propertyElements)
				{
					if (propertyElement == null)
					{
						continue;
					}
					te.addProperty(propertyElement);
				}
			}
		}
		Collection<TypeElement> col = map.values();
		// The merged elements replace the list in HashMap iteration order, so the original order
		// is not kept.
		typeElementList = Arrays.asList(col.toArray(new TypeElement[col.size()]));
	}
	
	/**
	 * processNonrecognitionType
	 * 
	 * @param index
	 * @param location
	 * @param ast
	 * @param isFullBuild
	 */
	private void processNonrecognitionType(Index index, URI location, IParseNode ast, boolean isFullBuild)
	{
		// Collects every property access in the file into an internal type named after the file's
		// location, so completion can offer names that inference did not assign to any type.
		if(!(ast instanceof JSParseRootNode))
		{
			return;
		}
		
		String relativeLocation = null;
		
		try {
			// Falls back to the absolute location when the index root cannot relativize it.
			relativeLocation = index.getRoot().relativize(location).toString();
		} catch (Exception e) {
			relativeLocation = location.toString();
		}
		
		TypeElement type = JSTypeUtil.createEmptyType(relativeLocation);
		type.setIsInternal(true);

		JSParseRootNode root = (JSParseRootNode) ast;
		JSGetPropertyCollector collector = new JSGetPropertyCollector();
		root.accept(collector);
		Collection<PropertyElement> properties = collector.getProperties();
		//对未识别出来的节点有重复的，做下过滤
		Set<PropertyElement> propertyElementSet = new HashSet<PropertyElement>();
		propertyElementSet.addAll(properties);
		type.setAllPropertys(new ArrayList<PropertyElement>(propertyElementSet));
		for (PropertyElement property : properties)
		{
			property.setSource(relativeLocation);
		}
		writeIndex(index, location, type);
		typeElementList.add(type);
	}
	

	/**
	 * @param ast
	 * @param invocations
	 * @param expresses
	 */
	
	private void findInvokeNode(IParseNode ast, List<JSInvokeNode> invocations, Set<String> expresses)
	{

		// Depth-first search that compares the callee's toString text with the set. It keeps
		// descending into matched calls, so nested matching calls are found too, in pre-order.
		if (ast instanceof JSInvokeNode)
		{
			JSInvokeNode ivkNode = (JSInvokeNode) ast;
			IParseNode childast = ivkNode.getExpression();

			if (childast != null)
			{
				if (expresses.contains(childast.toString()))
				{
					invocations.add((JSInvokeNode) ast);
				}
			}
		}

		for (IParseNode childnode : ast.getChildren())
		{
			this.findInvokeNode(childnode, invocations, expresses);
		}
	}
	
	/**
	 * The expression text normally comes from getText. A property access is rebuilt as left.right,
	 * so new Vuex.Store(...) is matched against the text Vuex.Store.
	 */
	private void findConstructNode(IParseNode ast, List<JSConstructNode> constructNodes, Set<String> expresses) {

		if (ast instanceof JSConstructNode)
		{
			JSConstructNode constructNode = (JSConstructNode) ast;
			IParseNode expr = constructNode.getExpression();

			String text = expr.getText();
			// 支持Vuex.Store识别处理
			if(expr instanceof JSGetPropertyNode) {
				text = ((JSGetPropertyNode) expr).getLeftHandSide().toString() + "." + ((JSGetPropertyNode) expr).getRightHandSide().toString();
			}
			if (expresses.contains(text))
			{
				constructNodes.add((JSConstructNode) ast);
			}
		}

		for (IParseNode childnode : ast.getChildren())
		{
			this.findConstructNode(childnode, constructNodes, expresses);
		}
	}
	
	/**
	 * Returns the el string from an object first argument, as in new Vue({el:'#app'}), which gives
	 * #app. The empty initial value is returned when there is no object or no string el.
	 */
	private String findElementInConstruct(IParseNode argNode)
	{
		// 接收到的argNode为id节点。
		// 通过节点获取根节点，再通过根节点获取el的properity
		String element = "";
		if (!(argNode.getChild(0) instanceof JSObjectNode))
		{
			return element;
		}
		JSObjectNode objectNode = (JSObjectNode) argNode.getChild(0);
		Map<String, JSNode> properties = objectNode.getProperties();
		if (properties.containsKey("el"))
		{
			JSNode node = properties.get("el");
			if (node instanceof JSStringNode)
			{
				JSStringNode vueStr = (JSStringNode) node;
				element = vueStr.getString();
			}
		}

		return element;
	}
	

	/**
	 * processRequires
	 * 
	 * @param index
	 * @param ast
	 * @param location
	 */
	
	protected void processRequires(Index index, IParseNode ast, URI location)
	{
		List<JSInvokeNode> invocations = new ArrayList<JSInvokeNode>();

		// Collects require(...) and seajs.use(...) calls anywhere in the tree.
		findInvokeNode(ast, invocations, CollectionsUtil.newSet("require", "seajs.use")); //$NON-NLS-1$

		Set<String> paths = new HashSet<String>();

		for (JSInvokeNode invocation : invocations)
		{
			IParseNode arguments = invocation.getArguments();
			IParseNode firstArgument = (arguments != null) ? arguments.getFirstChild() : null;

			String text = (firstArgument instanceof JSStringNode) ? firstArgument.getText() : null;
			// The raw text keeps its quotes, so a text of at least two characters is required
			// before the first and last characters are removed.
			if (text != null && text.length() >= 2)
			{
				paths.add(text.substring(1, text.length() - 1)); // strip double-quotes/single-quote
			}
		}
		if (!paths.isEmpty())
		{
			indexWriter.writeRequires(index, paths, location);
		}

	}
	
	// 处理找window，再处理子节点
	/**
	 * processWindowAssignments
	 * 
	 * @param project
	 * @param symbols
	 * @param document
	 */	
	private Collection<PropertyElement> processWindowAssignments(Project project,
			JSScope symbols, TextDocument document)
	{
		// Returns members only when the scope declares a local window symbol. The types inferred
		// for that symbol are looked up in the project index, and their members are returned for
		// the caller to attach to the global type.
		Collection<PropertyElement> result = Collections.emptyList();
		if (symbols != null && symbols.hasLocalSymbol("window"))
		{
			JSIndexSymbolTypeInferrer symbolInferrer = new JSIndexSymbolTypeInferrer(symbols, project, document);
			
			PropertyElement property = symbolInferrer.getSymbolPropertyElement(symbols.getObject(), "window");

			if (property != null)
			{
				List<String> typeNames = property.getTypeNames();
				if(typeNames != null && !typeNames.isEmpty()){
					JSIndexQueryHelper queryHelper = project.getJSIndexQueryHelper(document);
					result = queryHelper.getTypeMembers(project.getIndex(), typeNames, document.getURI());
				}
			}
		}
		return result;
	}
	
	private void writeIndex(Index index, URI location, TypeElement type)
	{
		// When reflush is off nothing is written; callers still append the element to
		// typeElementList.
		if (isNeedReflush())
		{
			indexWriter.writeType(index, type, location);
		}
	}
	
	public void removeIndex(Index index,String indexKey)
	{
		JSIndexCacher.getInstance().removeCache(index,indexKey);
	}
	
	@Override
	public boolean isEnableType(BuildContextType contextType) {
		// Indexing runs only for the JS build context and for the context that covers all builds.
		if(contextType != BuildContextType.JS && contextType != BuildContextType.ALL) {
			return false;
		}
		return true;
	}
	
	@Override
    public void requestIndex(IndexRequest request, IProgressMonitor monitor) {
		// 100 ticks are reserved, and 20 of them go to processParseResults. Any exception is
		// logged and not rethrown, so one bad file does not stop the caller.
		SubMonitor sub = SubMonitor.convert(monitor, 100);
		try {			
			sub.subTask(getIndexingMessage(request.getProjectURI(), request.getIndexURI()));
			System.out.println(getIndexingMessage(request.getProjectURI(), request.getIndexURI()));
			TimeLogUtils log = TimeLogUtils.getTimeLog();
			JSParseState parseState = new JSParseState(request.readContents());
			parseState.setNeedSleep(request.isNeedSleep());
			// Parsed under the JS content type id, with the request's sleep flag passed to the
			// parser.
			IParseRootNode rootNode = getAST(parseState, "com.talralin.contenttype.js");
			log.logTaskCostTime("===============建立语法树",true);
			processParseResults(request, rootNode, sub.newChild(20));
			
		}catch (Exception ce) {
			IdeLog.logError(null, ce);
		}finally{
			sub.done();
		}
    }
	
	private boolean isExistCache()
	{
		return true;
	}
	
	@Override
	public void saveIndex(IndexRequest request, Index index) {
		// The superclass save runs first; the cache then receives the current list under the file
		// URI, and proposals for that file are flushed.
		super.saveIndex(request, index);
		JSIndexCacher.getInstance().addIndexCache(index, request.getIndexURI().toString(), typeElementList);
		JSIndexCacher.getInstance().flushProposal(index, request.getIndexURI(),true);
	}
	
	@Override
	public void submitIndex(IndexRequest request) {
		super.submitIndex(request);
		// Cached under the project's index, then the list is serialized and sent to the local
		// index service.
		JSIndexCacher.getInstance().addIndexCache(getProject(request).getIndex(), request.getIndexURI().toString(), typeElementList);
		submitTypeElements(request, typeElementList);
	}
	
	/**
	 * One static instance serves both checkProjectIndex and submitTypeElements.
	 */
	private static Kryo kryo = new Kryo();
	
	static {
		// Uses this class's loader so deserialized classes resolve from this bundle. Registration
		// is not required, so unregistered classes can be serialized, and auto-reset clears Kryo's
		// per-object state after each top-level call.
		kryo.setClassLoader(JSFileIndexingParticipant.class.getClassLoader());
		kryo.setAutoReset(true);
		kryo.setRegistrationRequired(false);
	}
 	
	@SuppressWarnings("unchecked")
	protected void checkProjectIndex(IndexRequest request) {
		// The service is asked only when the project URI has no entry in the cacher and the
		// request-kind check on the next line passes.
		if(!JSIndexCacher.getInstance().getCacher().containsKey(request.getProjectURI().toString())) {//内存中无
			if(!request.isHBuilder()) {
				try {
					// 为客户端则从服务器获取项目索引
					ILocalIndexService local = getLocalIndexService();
					byte[] contents = local.loadJavaScriptIndex(request.getProjectURI());
					if(contents != null) {
						ByteArrayInputStream bais = new ByteArrayInputStream(contents);
						Input input = new Input(bais);
						// Only a Map result is stored, under the project URI; the inner map types
						// are not checked by the cast. A null byte array or any other result
						// leaves the cacher unchanged.
						Object obj = kryo.readClassAndObject(input);
						if(obj instanceof Map<?,?>) {
							Map<String, Map<String, TypeElement>> map = (Map<String, Map<String, TypeElement>>) obj;
							JSIndexCacher.getInstance().getCacher().put(request.getProjectURI().toString(), map);
						}
						input.close();
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void checkMetadataIndex(IndexRequest request) {
		// The library metadata counts as loaded once the cache has the metadata:/js key; otherwise
		// the caller blocks until loading finishes.
		if(!JSIndexCacher.getInstance().isExistCache("metadata:/js")) {
			waitingForJavascriptMetadata();
		}
	}
	
	
	public void waitingForJavascriptMetadata()
	{
		// Finds running jobs by the loader's family name. Exactly one existing job is reused;
		// none, or more than one, schedules a new loader.
		Job[] jobs = Job.getJobManager().find(JSMetadataLoader.class.getSimpleName());
		Job loader = null;
		if(jobs != null && jobs.length == 1)
		{
			loader = jobs[0];
		}
		else
		{
			loader = new JSMetadataLoader();
			loader.schedule();
		}

		try 
		{
			// Blocks the calling thread until the loader finishes; an interrupt only prints the
			// trace, and indexing then continues.
			loader.join();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void submitTypeElements(IndexRequest request, List<TypeElement> typeElementList) {
		try {
			ILocalIndexService local = getLocalIndexService();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Output out = new Output(baos);
			// Copied into an ArrayList first, so the serialized class is always ArrayList whatever
			// list type typeElementList currently is, including the one built by
			// flushJSIndexCacher.
			kryo.writeClassAndObject(out, new ArrayList<TypeElement>(typeElementList));
			out.close();
			local.submitJavaScript(request, baos.toByteArray());
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Offers a completion proposal for each symbol visible at the caret. It starts from the innermost
 * scope containing the offset and walks outward through parent scopes. doCompute takes the global
 * scope from the active node and adds an "arguments" proposal when the caret is inside a nested
 * scope. It then turns each scope's local symbol names into PropertyElements. Full symbol
 * inference is used until 100 ms have passed since the walk began. After that, the rest of the
 * walk builds elements from the values assigned to each symbol.
 */
package com.prirovio.language.js.strategy;

import com.talralin.build.util.AssistHelper;
import com.talralin.core.util.TimeLogUtils;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.inferencing.JSAssistSymbolTypeInferrer;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.inferencing.JSSimpleNodeTypeInferrer;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.sdoc.model.DocumentationBlock;
import com.prirovio.language.Completion;
import com.prirovio.language.js.LocationInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 添加作用域范围内的函数和变量
 */
public class AddSymbolInScopeStrategy extends CommonStrategy {

	/**
	 * Time budget in milliseconds for the whole scope walk. Once the walk has run longer than
	 * this, the remaining symbols skip full inference.
	 */
	public static final long MAX_SYMBOL_IN_SCOPE_COST_TIME = 100L;

	public AddSymbolInScopeStrategy() {

	}

	/**
	 * When true, the global scope's symbols are offered even for a document with a project. When
	 * false (the default), the walk stops before the global scope for such documents.
	 */
	private boolean fIncludeGlobalSymbol = false;

	public AddSymbolInScopeStrategy(boolean includeGlobalSymbol) {
		this.fIncludeGlobalSymbol = includeGlobalSymbol;
	}

	/**
	 * doCompute calls this only when the scope at the offset is not the global scope. That way the
	 * implicit arguments object is offered only inside nested scopes.
	 */
	private void addFnArgsSymbol(Collection<ICompletionProposal> result, int offset) {
		String argument = "arguments";
		result.add(createCompletion(argument, "arguments object", "object", Completion.Type.ATTRIBUTE, -1));

	}
	
	
	@Override
	protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
		AssistHelper.checkState();
		if (location.activeNode == null) {
			return;
		}
		final TimeLogUtils log = TimeLogUtils.getTimeLog();
		JSScope globalScope = ParseUtil.getGlobalScope(location.activeNode);
		log.logTaskCostTime("建立符号表", true);
		// 按照作用域解析
		if (globalScope != null) {
			// The innermost scope at the caret. The loop below climbs from it through
			// getParentScope until it reaches null or meets the global-scope stop condition.
			JSScope localScope = globalScope.getScopeAtOffset(offset);
			if (localScope != globalScope) {
				addFnArgsSymbol(result, offset);
			}
			// This decides whether the loop stops at the global scope. Take a document with a
			// project and the default flag: the loop ends as soon as localScope is globalScope, so
			// no global symbols are offered. If the project is null or the flag is true, the
			// global scope is processed and the loop ends at its null parent.
			boolean isWorkspaceFile = !getProject().isNull();
		    final TimeLogUtils queryLog = TimeLogUtils.getTimeLog();
			// startTime is taken once for the whole walk, not once per scope, so the 100 ms budget
			// covers outer scopes too.
			long startTime = System.currentTimeMillis();
			boolean inferrerPropertyType = true;
			// walk up the scopes; the global scope is skipped for workspace files unless requested
			while (localScope != null && !(isWorkspaceFile && !fIncludeGlobalSymbol && (localScope == globalScope))) {

				Collection<String> symbols = localScope.getLocalSymbolNames();

				// Both inferrers are rebuilt for every scope because each one is constructed
				// against that particular scope.
				JSAssistSymbolTypeInferrer inferrer = new JSAssistSymbolTypeInferrer(localScope, getProject(),
						getDocument(), false);
				JSSimpleNodeTypeInferrer simpleInferrer = new JSSimpleNodeTypeInferrer(localScope, getProject(),
						getDocument());
				for (String symbol : symbols) {
					AssistHelper.checkState();
					long timeGap = System.currentTimeMillis() - startTime;
					// The flag only ever goes from true to false. For example, if 120 ms have
					// passed when the 40th symbol is reached, that symbol and every later one,
					// including those in outer scopes, take the value-based path.
					if (inferrerPropertyType && timeGap > MAX_SYMBOL_IN_SCOPE_COST_TIME) {
						inferrerPropertyType = false;
					}
					if (inferrerPropertyType) {
						// On the full-inference path, a symbol for which no element is inferred
						// produces no proposal.
						PropertyElement prop = inferrer.getSymbolPropertyElement(symbol);
						if (prop != null) {
							result.add(createCompletion(prop));
						}
						continue;
					}
					
					// Value-based path: the symbol's property in this scope's object lists the
					// nodes assigned to it.
					JSPropertyCollection property = inferrer.getSymbolProperty(localScope.getObject(), symbol);
					PropertyElement prop = null;
					Set<String> typeNames = new HashSet<String>();
					for (JSNode value : property.getValues()) {
						// The first function value wins. It becomes a FunctionElement, gets its
						// documentation if any, and the break stops scanning. Any type names
						// gathered from earlier values are then unused.
						if (value instanceof JSFunctionNode) {
							prop = new FunctionElement();
							DocumentationBlock block = value.getDocumentation();
							if (block != null) {
								JSTypeUtil.applyDocumentation((FunctionElement) prop, value, block);
							}
							break;
						} else {
							List<String> _typeNames = simpleInferrer.getTypes(value);
							typeNames.addAll(_typeNames);
						}
					}
					// With no function value, a plain property gets a signature for each distinct
					// collected type name. If there were no values, it is a bare property carrying
					// only the symbol name.
					if (prop == null) {
						prop = new PropertyElement();
						for (String typeName : typeNames) {
							JSTypeUtil.applySignature(prop, typeName);
						}
					}
					prop.setName(symbol);
					result.add(createCompletion(prop));
				}
				localScope = localScope.getParentScope();
			}
			queryLog.logTaskCostTime("查询变量类型", true);
		}

	}

	@Override
	public List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset) {
		return null;
	}
	
	
}

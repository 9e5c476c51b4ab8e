/*
 * Finds go-to-definition targets for script expressions inside a Vue-style HTML template: mustache
 * text, event-handler attributes and bound attributes. The public gotoDefinitions picks a nested
 * detector by the document's scope name. That detector locates the expression and parses it with
 * VuePage.parseTemplateExpr. It then seeds the expression's global scope with the component's
 * data, computed values, props, loop variables and, for event handlers, methods.
 * processTemplateExpr then runs a JSHyperlinkCollector over the node under the cursor. When no
 * nested detector yields a result, lookup falls back to the plain HTML detector.
 */
package com.prirovio.language.html;

import com.talralin.editor.html.parsing.lexer.HTMLLexemeProvider;
import com.talralin.editor.html.parsing.lexer.HTMLTokenType;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSParametersNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.Definition;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.JSHyperlinkCollector;
import com.prirovio.language.js.JSVueForNode;
import com.prirovio.language.js.LocationInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;

public class VueHyperlinkDetector extends HTMLHyperlinkDetector {
	
	/**
	 * Maps a document scope name to its nested detector; the instances hold no fields, so one
	 * shared instance per dialect serves every document.
	 */
	private static Map<String, AbstractNestedDetector> fDetectors;
	static {
		fDetectors = new HashMap<String, VueHyperlinkDetector.AbstractNestedDetector>();
		fDetectors.put("source.vue.html", new VueNestedDetector());
		fDetectors.put("source.ux.html", new UXNestedDetector());
		fDetectors.put("source.nml", new NMLNestedDetector());
		fDetectors.put("text.html.basic", new HTMLVueNestedDetector());
	}
	
	/**
	 * Base strategy for the dialects; subclasses change only the attribute tests, the loop
	 * attribute name and the method registration, while the lookup steps stay here.
	 */
	static class AbstractNestedDetector {
		public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
			IDocument document = doc.asJFaceDocument();
			ITypedRegion region = null;
			try {
				// A non-null region means the offset lies inside a template expression; on failure
				// the exception is printed and lookup goes on with the attribute path.
				region = AbstractNestedContentProcessor.getPartitionWithTemplatePartitioner(document, offset);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			// catch the hyperlink in vue template region
			if (region != null) {
				String templateText = doc.get(region.getOffset(), region.getLength());
				// extract js expr in {{}}
				templateText = templateText.substring(2,templateText.length() - 2);
				// The base offset maps expression positions back to the document: for a region at
				// 100 holding "{{ msg }}", the expression text starts at 102.
				LocationInfo info = VuePage.parseTemplateExpr(
						templateText, offset, region.getOffset() + 2);
				if (info != null && info.activeNode != null && info.ast != null) {
					JSScope globalScope = info.ast.getGlobals();
					VuePage page = VuePage.parse(project, doc);
					page.setEncoding("iso8859-1");

					// The global scope is widened to the whole document before symbols are added.
					globalScope.setRange(new Range(0, doc.length()));
					registerGlobalSymbols(offset, globalScope, page.getVueInstance(offset));
					Collection<Definition> links = processTemplateExpr(project, doc, page,
							globalScope, info, offset);
					return links.toArray(new Definition[0]);
				}
			}
			// Attribute path: the lexeme just before the cursor's token must be "=" for the cursor
			// to sit in an attribute value.
			HTMLLexemeProvider provider = HTMLContentProcessor.createLexemeProvider(document, offset);
			Lexeme<HTMLTokenType> lexeme = provider.getPreviousLexeme(offset);
			if (lexeme != null && lexeme.getType() == HTMLTokenType.EQUAL) {
				// the attribute name precedes the equals sign
				lexeme = provider.getPreviousLexeme(lexeme.getStartingOffset());
				if (lexeme != null) {
					String attrName = lexeme.getText();
					// Event attributes are tested before bound ones, so a Vue "v-on:click" takes
					// this branch even though isBindAttr also accepts any "v-" prefix.
					if (isEventAttr(attrName)) {
						lexeme = provider.getLexemeFromOffset(offset);
						if (lexeme != null) {
							String attrValue = lexeme.getText();
							// extract js expr in attribute value
							attrValue = attrValue.substring(1,attrValue.length() - 1);
							LocationInfo info = VuePage.parseTemplateExpr(
									attrValue, offset, lexeme.getStartingOffset() + 1);
							if (info != null && info.activeNode != null && info.ast != null) {
								JSScope globalScope = info.ast.getGlobals();
	
								// Set up the page context
								VuePage page = VuePage.parse(project, doc);
								page.setEncoding("iso8859-1");
	
								// Add data members and methods to global scope
								VueInstance vue = page.getVueInstance(offset);
								registerGlobalSymbols(offset, globalScope, vue);
					

								// Only event handlers get the component's methods in scope; the
								// template and bound-attribute paths do not call this.
								registerMethodSymbols(globalScope, vue);

								Collection<Definition> links = processTemplateExpr(project, doc, page,
										globalScope, info, offset);
								return links.toArray(new Definition[0]);
							}
						}
					} else if (isBindAttr(attrName)) {
						lexeme = provider.getLexemeFromOffset(offset);
						if (lexeme != null) {
							String attrValue = lexeme.getText();
							// extract js expr in attribute value
							attrValue = attrValue.substring(1,attrValue.length() - 1);
							LocationInfo info = VuePage.parseTemplateExpr(
									attrValue, offset, lexeme.getStartingOffset() + 1);
							if (info != null && info.activeNode != null && info.ast != null) {
								JSScope globalScope = info.ast.getGlobals();
								// Set up the page context
								VuePage page = VuePage.parse(project, doc);
								page.setEncoding("iso8859-1");

								globalScope.setRange(new Range(0, doc.length()));
								registerGlobalSymbols(offset, globalScope, page.getVueInstance(offset));
								
								// Class bindings mark the page so the collector is told, through
								// the node type, that the expression is a class binding.
								if ("v-bind:class".equals(attrName) || ":class".equals(attrName)) {
									page.setNodeType(VuePage.SpecialNodeType.VCLASS);
								}
								
								Collection<Definition> links = processTemplateExpr(project, doc, page,
										globalScope, info, offset);
								return links.toArray(new Definition[0]);
							}
						}
					}
				}
			}
			// Null, not an empty array, tells the caller to fall back to the plain HTML lookup.
			return null;
		}

		protected void registerDataSymbols(JSScope globalScope, VueInstance vue) {
			for (Map.Entry<String, JSNode> symbol : vue.getDatas().entrySet()) {
				globalScope.addSymbol(symbol.getKey(), symbol.getValue());
			}
			for (Map.Entry<String, JSNode> computed : vue.getComputeAttrs().entrySet()) {
				globalScope.addSymbol(computed.getKey(), computed.getValue());
			}
			for (Map.Entry<String, JSNode> symbol : vue.getProperties().entrySet()) {
				globalScope.addSymbol(symbol.getKey(), symbol.getValue());
			}
		}

		/**
		 * The base dialect treats no attribute as bound, so only the template path and subclasses'
		 * event tests apply.
		 */
		protected boolean isBindAttr(String attrName) {
			return false;
		}

		protected void registerMethodSymbols(JSScope globalScope, VueInstance vue) {
		}

		protected boolean isEventAttr(String attrName) {
			return false;
		}

		/**
		 * Adds data, computed and props entries to the scope, then the parameter identifiers of
		 * the loop blocks the page finds for this offset, so a loop variable like item in "item in
		 * list" resolves.
		 */
		protected void registerGlobalSymbols(int offset, JSScope globalScope, VueInstance vue) {
			for (Map.Entry<String, JSNode> symbol : vue.getDatas().entrySet()) {
				globalScope.addSymbol(symbol.getKey(), symbol.getValue());
			}
			for (Map.Entry<String, JSNode> computed : vue.getComputeAttrs().entrySet()) {
				globalScope.addSymbol(computed.getKey(), computed.getValue());
			}
			for (Map.Entry<String, JSNode> symbol : vue.getProperties().entrySet()) {
				globalScope.addSymbol(symbol.getKey(), symbol.getValue());
			}
			
			String forArrName = getForArrName();
			// Needs a VueInstance built with a page; the loop attribute name comes from the
			// dialect.
			List<JSVueForNode> forNodes = vue.getPage().getForBlockNodes(forArrName, offset);
			for (JSVueForNode forNode : forNodes) {
				JSParametersNode params = forNode.getParams();
				if (params != null) {
					for (IParseNode child : params) {
						if (child instanceof JSIdentifierNode) {
							globalScope.addSymbol(child.getText(), (JSIdentifierNode) child);
						}
					}
				}
			}
		}

		protected String getForArrName() {
			return "v-for";
		}
	}
	
	/**
	 * Dialect whose loops use "for", whose event attributes start with "on" and whose methods are
	 * the top-level function options.
	 */
	static class UXNestedDetector extends AbstractNestedDetector {
		
		public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
			return super.gotoDefinitions(doc, offset, project);
		}
		
		protected String getForArrName() {
			return "for";
		}
		
		protected boolean isEventAttr(String attrName) {
			return attrName.startsWith("on");
		}
		
		@Override
		protected void registerMethodSymbols(JSScope globalScope, VueInstance vue) {
			Map<String, JSNode> methods = vue.getMethods(true);
			for (Map.Entry<String, JSNode> method : methods.entrySet()) {
				globalScope.addSymbol(method.getKey(), method.getValue());
			}
		}
		
	}
	
	/**
	 * Reuses the UX rules unchanged under its own scope name.
	 */
	static class NMLNestedDetector extends UXNestedDetector {
	}
	
	/**
	 * Vue dialect: "@" or "v-on:" marks an event handler, ":" or any "v-" prefix marks a bound
	 * attribute, and methods come from the "methods" option.
	 */
	static class VueNestedDetector extends AbstractNestedDetector {
		
		public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
			return super.gotoDefinitions(doc, offset, project);
		}
		
		protected boolean isEventAttr(String attrName) {
			if (attrName.startsWith("@") || attrName.startsWith("v-on:")) {
				return true;
			}
			return false;
		}
		
		protected boolean isBindAttr(String attrName) {
			if (attrName.startsWith(":") || attrName.startsWith("v-")) {
				return true;
			}
			return false;
		}
		
		protected void registerGlobalSymbols(int offset, JSScope globalScope, VueInstance vue) {
			super.registerGlobalSymbols(offset, globalScope, vue);
		}
		
		@Override
		protected void registerMethodSymbols(JSScope globalScope, VueInstance vue) {
			Map<String, JSNode> methods = vue.getMethods();
			for (Map.Entry<String, JSNode> method : methods.entrySet()) {
				globalScope.addSymbol(method.getKey(), method.getValue());
			}
		}
	}
	
	/**
	 * Plain HTML documents reuse the Vue rules.
	 */
	static class HTMLVueNestedDetector extends VueNestedDetector {
	}
	
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
		try {
			IDocument document = doc.asJFaceDocument();
			// Connecting a partitioner first ensures getPartition below has partition types to
			// test.
			if (document.getDocumentPartitioner() == null) {
				new HTMLDocumentProvider().connect(document);
			}
			ITypedRegion region = document.getPartition(offset);
			// Offsets inside embedded script or style partitions skip the Vue lookup and go
			// straight to the HTML detector, which handles those languages.
			if (!region.getType().startsWith("__js_") && !region.getType().startsWith("__css_")) {
				AbstractNestedDetector detector = fDetectors .get(doc.getScope()) ;
				if (detector != null) {
					Definition[] result = detector.gotoDefinitions(doc, offset, project);
					if (result != null) {
						return result;
					}
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return super.gotoDefinitions(doc, offset, project);
	}
	
	/**
	 * The node type is passed as its ordinal, so the collector depends on the enum's declaration
	 * order.
	 */
	protected static Collection<Definition> processTemplateExpr(Project project, TextDocument doc, VuePage page,
			JSScope globalScope, LocationInfo info, int offset) {
		JSHyperlinkCollector collector = new JSHyperlinkCollector(doc, project, info.ast, offset);
		JSNode activeNode = (JSNode) info.activeNode;
		VuePage.SpecialNodeType specialNodeType = page.nodeType();
		collector.setNodeType(specialNodeType.ordinal());
		activeNode.accept(collector);
		return collector.getHyperlinks();
	}		
}

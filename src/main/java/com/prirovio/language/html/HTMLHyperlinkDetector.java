/*
 * Resolves go-to-definition requests in HTML-family documents by checking the partition type at
 * the caret. Script partitions are parsed as JavaScript over the active script block and passed to
 * the shared JS detector. Style partitions read the enclosing style tag's lang attribute to pick a
 * stylesheet language detector, which runs on a sub-document; offsets in results that point back
 * into the same file are shifted into whole-document coordinates. Other positions look for an
 * inline on* event handler on the current line and parse its value as JavaScript, otherwise
 * falling back to the CSS detector.
 */
package com.prirovio.language.html;

import com.talralin.editor.html.parsing.HTMLParseRootNode;
import com.talralin.editor.html.parsing.HTMLParseState;
import com.talralin.editor.html.parsing.HTMLParser;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.parsing.IParseState;
import com.talralin.parsing.ParseResult;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.core.utils.FileUtil;
import com.prirovio.core.utils.RegularUtils;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Definition;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.css.CSSHyperlinkDetector;
import com.prirovio.language.js.JSHyperlinkDetector;

import java.io.File;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;

public class HTMLHyperlinkDetector implements IHyperlinkDetector {
	
	/**
	 * Static, so one JS detector and one CSS detector are shared by every instance of this class.
	 */
	static JSHyperlinkDetector jsDetector = new  JSHyperlinkDetector();
	static CSSHyperlinkDetector cssDetector = new CSSHyperlinkDetector();

	/**
	 * pattern: [\\s]+(on[a-zA-Z]+)[\\s]*=[\\s]*[\"']([\\{\\}'(,)\\.\\s=:;_a-zA-Z0-9-]*)[\"']
	 */
	public static final String JS_EVENT_PATTERN = "[\\s]+(on[a-zA-Z]+)[\\s]*=[\\s]*[\"']([\\{\\}'(,)\\.\\s=:;_a-zA-Z0-9-]*)[\"']";
	/**
	 * Stripped from a matched handler value so that only the code after it is parsed, for example
	 * onclick="javascript:go()".
	 */
	private static final String JS_EVENT_PREFIX = "javascript:";

	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
		Definition[] result = null;
		IDocument document = doc.asJFaceDocument();
		// The partition lookups below need a partitioner on the document, so an HTML document
		// provider is connected when none is present.
		if (document.getDocumentPartitioner() == null) {
			HTMLDocumentProvider documentProvider = new HTMLDocumentProvider();
			documentProvider.connect(document);
		}
		try {
			ITypedRegion region = document.getPartition(offset);
			// The partition type prefix picks the branch: "__js_" for script, "__css_" for style,
			// and anything else is treated as markup.
			if(region.getType().startsWith("__js_")) {
				return detectJavaScript(doc, offset, project, document);
			}else if(region.getType().startsWith("__css_")) {
				try {
					IRange range = HTMLContentProcessor.getActiveScriptRange(document, offset);
					//Check the lang attribute of the style tag
					ITypedRegion prevRegion = document.getPartition(range.getStartingOffset() - 1);
					if(prevRegion != null && prevRegion.getType().equals("__html_style")){						
						// The closing tag is appended so the snippet parses as one complete
						// element, and child 0 of the root can be cast to that element.
						String styleTag = document.get(prevRegion.getOffset(), prevRegion.getLength()) + "</style>";
						HTMLParser nestParser = new HTMLParser();	
						IParseState parseState  =new HTMLParseState(styleTag);					
				        ParseResult parseResult = nestParser.parse(parseState);						
				        if(parseResult != null){
				        	IParseRootNode tagroot = parseResult.getRootNode();
				        	HTMLParseRootNode htmltag = (HTMLParseRootNode) tagroot;
				        	HTMLElementNode tagNode = (HTMLElementNode) htmltag.getChild(0);
				        	String lang = tagNode.getAttributeValue("lang");
				        	if(lang != null){
				        		IHyperlinkDetector detector = null;
				        		String scope = doc.getScope();
				        		// Only the lang values less, scss and stylus choose a detector;
				        		// any other value leaves it null, and control falls through to the
				        		// default CSS id lookup.
				        		if("less".equals(lang)){
				        			scope = "source.css.less";				        			
				        			detector = LanguageServer.getLanguage(scope).getHyperlinkDetector("source.css.scss");
				        		}else if("scss".equals(lang)){
				        			scope = "source.css.scss";				        			
				        			detector = LanguageServer.getLanguage(scope).getHyperlinkDetector("source.css.less");
				        		}else if("stylus".equals(lang)){
				        			scope = "source.stylus";				        			
				        			detector = LanguageServer.getLanguage("source.stylus").getHyperlinkDetector("source.stylus");
				        		}
				        		if(detector != null){
				        			//Sub document covering the style content
						        	TextDocument subDoc = doc.sub(range, scope);
						        	//use the style tag's lang as language id
									subDoc.setLangId(lang);
									// The caret is translated into sub-document coordinates; for
									// example, if the style content starts at 200 and the caret is
									// at 215, the nested detector receives 15.
									Definition[] defs = detector.gotoDefinitions(subDoc, offset - range.getStartingOffset(), project);				        		
					        		if (defs != null && defs.length > 0) {
					        			for (Definition def : defs) {
					        				def.filePath = FileUtil.ajust(def.filePath);
					        				File targetFile = new File(def.filePath);
					        				File selfFile = new File(doc.getURI());											
											// Only definitions that resolve to this same file are
											// shifted back by the style content start, because the
											// nested detector reported them relative to the
											// sub-document; for example, a target offset of 5
											// becomes 205.
											if (targetFile.compareTo(selfFile) == 0) {
												// A negative offset is left unchanged, so an offset
												// that was never set is not shifted into a
												// real-looking position.
												if(def.targetStartOffset >= 0) {
													def.targetStartOffset += range.getStartingOffset();
													def.targetEndOffset += range.getStartingOffset();									
												}
												if(def.startOffset  >= 0) {
													def.startOffset += range.getStartingOffset();
													def.endOffset += range.getStartingOffset();
												}
											}										
					        			}
					        		}
					        		return defs;
				        		}
				        	}
				        }
						
					}				
				}catch(Exception ex) {
					// Any failure in the nested-language path is printed and then handled by the
					// default CSS id lookup below.
					System.err.println(ex.getMessage());
				}
				//Default
				return cssDetector.gotoIdDefinitions(doc, offset, project);
			} else {
				try {
					// Markup branch: only the caret's own line is scanned, so a handler value
					// spread over several lines is not matched.
					IRegion lineRegion = document.getLineInformationOfOffset(offset);
					String line = doc.get(lineRegion.getOffset(), lineRegion.getLength());
					// Group 2 of the pattern is the quoted attribute value, and the returned
					// regions are offsets relative to the start of the line.
					IRegion[] regions = RegularUtils.matchs(JS_EVENT_PATTERN, line, 2);
					if (regions != null && regions.length != 0) {
						int lineOffset = offset - lineRegion.getOffset();
						IRegion targetRegion = null;
						for (IRegion r : regions) {
							// Both ends are inclusive, so a caret sitting just after the last
							// character of a handler value still selects that value.
							if (r.getOffset() <= lineOffset && r.getOffset() + r.getLength() >= lineOffset) {
								targetRegion = r;
								break;
							}
						}
						if (targetRegion != null) {
							String jsEventFuncName = line.substring(targetRegion.getOffset(),
									targetRegion.getOffset() + targetRegion.getLength());
							int start = targetRegion.getOffset();
							int length = targetRegion.getLength();
							
							// For the value "javascript:go()", which is 15 characters long, the
							// start moves forward 11 and the length drops to 4, leaving only
							// "go()".
							if (StringUtil.isNotEmpty(jsEventFuncName) && jsEventFuncName.startsWith(JS_EVENT_PREFIX)) {
								jsEventFuncName = jsEventFuncName.replaceFirst(JS_EVENT_PREFIX, "");
								start  += JS_EVENT_PREFIX.length();
								length -= JS_EVENT_PREFIX.length();
							}
							
							// The line-relative start is converted to an absolute document region
							// that covers only the handler code.
							IRegion range = new Region(lineRegion.getOffset() + start, length);
													
							IParseNode ast = null;
							try {
								// The handler code is parsed with its absolute start as the base
								// offset, so AST positions line up with the caret passed to
								// processAST.
								ast = ParserPoolFactory.parse("com.talralin.contenttype.js",
										document.get(range.getOffset(), range.getLength()), range.getOffset()).getRootNode();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (ast instanceof JSParseRootNode) {
								JSParseRootNode rootNode = (JSParseRootNode) ast;
								result = jsDetector.processAST(doc, project, rootNode, offset);
							}
							// Null is returned here when the parse threw an exception or did not
							// yield a JavaScript root.
							return result;
						} else {
							// Handlers exist on the line but the caret is outside all of them, so
							// the CSS detector handles the position.
							return cssDetector.gotoDefinitions(doc, offset, project);
						}
					}
				} catch (BadLocationException e) {
					e.printStackTrace();
					// At this point result is still null, so a bad line position yields no
					// definitions.
					return result;
				}
				// Reached when no event handler attribute matched on the line.
				return cssDetector.gotoDefinitions(doc, offset, project);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
			return result;
		}		
	}

	/**
	 * Parses the active script block with its absolute start as the base offset, marks the root as
	 * SFC when the document is Vue, and returns null when parsing fails.
	 */
	protected Definition[] detectJavaScript(TextDocument doc, int offset, Project project, IDocument document) throws BadLocationException {
		IRange range = HTMLContentProcessor.getActiveScriptRange(document, offset);
		
		IParseNode ast = null;
		try {
			ast = ParserPoolFactory.parse("com.talralin.contenttype.js",
					document.get(range.getStartingOffset(), range.getLength()), range.getStartingOffset()).getRootNode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(ast instanceof JSParseRootNode){
			JSParseRootNode rootNode = (JSParseRootNode) ast;
			rootNode.setSFC(doc.isVue());
			return jsDetector.processAST(doc, project, rootNode, offset);
		}
		return null;
	}

}

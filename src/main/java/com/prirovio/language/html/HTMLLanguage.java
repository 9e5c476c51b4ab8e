/*
 * Language entry point for HTML-family files. Construction registers the HTML parser, registers
 * this object as the indexing participant for a fixed list of extensions, schedules metadata
 * loading and initialises Vue tags. Scope strings select which content processor and hyperlink
 * detector are returned. createAST parses with nested-language parsing switched on. The outline
 * builder parses without it and instead hands script and style bodies to the JS or CSS language,
 * so their symbols become children of the tag's item.
 */
package com.prirovio.language.html;

import com.talralin.core.logging.IdeLog;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.html.HTMLMetadataLoader;
import com.talralin.editor.html.contentassist.index.HTMLFileIndexingParticipant;
import com.talralin.editor.html.parsing.HTMLParseRootNode;
import com.talralin.editor.html.parsing.HTMLParseState;
import com.talralin.editor.html.parsing.HTMLParser;
import com.talralin.editor.html.parsing.ast.HTMLCommentNode;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.editor.html.parsing.ast.HTMLNode;
import com.talralin.editor.html.parsing.ast.HTMLSpecialNode;
import com.talralin.editor.html.parsing.ast.HTMLTextNode;
import com.talralin.index.core.IFileStoreIndexingParticipant;
import com.talralin.index.core.IndexManager;
import com.talralin.parsing.IParseState;
import com.talralin.parsing.ParseResult;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;
import com.prirovio.language.IContentProcessor;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.ILanguage;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.LanguageServer.OutlineItem;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.List;

public class HTMLLanguage implements ILanguage {
	
	/**
	 * Every construction runs init, so each new instance repeats the parser and extension
	 * registrations.
	 */
	public HTMLLanguage() {
		init();		
	}	
	
	private void init() {
		HTMLParser.register();
		// The same instance is registered for each listed extension, and every registration goes
		// to the singleton index manager.
		IndexManager.instance().registerIndexingParticipant("html", this);
		IndexManager.instance().registerIndexingParticipant("htm", this);
		IndexManager.instance().registerIndexingParticipant("php", this);
		IndexManager.instance().registerIndexingParticipant("asp", this);
		IndexManager.instance().registerIndexingParticipant("aspx", this);
		IndexManager.instance().registerIndexingParticipant("xhtml", this);
		IndexManager.instance().registerIndexingParticipant("ux", this);
		IndexManager.instance().registerIndexingParticipant("mix", this);
		IndexManager.instance().registerIndexingParticipant("nml", this);
		IndexManager.instance().registerIndexingParticipant("vue", this);
		IndexManager.instance().registerIndexingParticipant("nvue", this);
		IndexManager.instance().registerIndexingParticipant("wxml", this);
		loadMetadata();	
		
		VueTagProvider.init();	
	}

	private void loadMetadata() {		
		HTMLMetadataLoader loader = new HTMLMetadataLoader();
		// The loader is scheduled rather than run inline, so metadata may not be available yet
		// when the constructor returns.
		loader.schedule();
	}

	@Override
	public IContentProcessor getContentProcessor(String scope) {
		// The ux and nml scopes share the UX processor, Vue gets its own processor, and any other
		// scope, including null, gets the plain HTML processor.
		if("source.ux.html".equals(scope)){ 
			return new UXContentProcessor();
		}else if("source.nml".equals(scope)){
			return new UXContentProcessor();
		}else if("source.vue.html".equals(scope)){
			return new VueContentProcessor();
		}else{
			return new HTMLContentProcessor();
		}		
	}

	@Override
	public IFileStoreIndexingParticipant createIndexingParticipant(String fileExt) {
		// The extension is ignored, and every call returns a fresh HTML indexing participant.
		return new HTMLFileIndexingParticipant();
	}
	
	@Override
	public IHyperlinkDetector getHyperlinkDetector(String scope) {
		// Vue, nml and ux scopes get the Vue detector; every other scope, including null, gets the
		// HTML/Vue detector.
		if("source.vue.html".equals(scope) || "source.nml".equals(scope)|| "source.ux.html".equals(scope)){
			return new VueHyperlinkDetector();
		}
		return new HTMLVueHyperlinkDetector();
	}

	@Override
	public IParseRootNode createAST(String content) {
		IParseState parseState = new HTMLParseState(content);
        ((HTMLParseState) parseState).setParseNestedLanguage(true);
        try {
 		   	HTMLParser p = new HTMLParser();
 		   	ParseResult result = p.parse(parseState);	
 		   	return result.getRootNode();
        }catch(Exception ex) {
        	IdeLog.logError(ex);
        	// A parse failure is logged and reported as a null root rather than thrown.
        	return null;
        }
	}

	@Override
	public List<OutlineItem> getOutlineItems(TextDocument document, IRange range) {
		// A null range means parsing starts at offset 0, which is passed to the parse state as the
		// base offset.
		int startOffset = range == null ? 0 : range.getStartingOffset();
		try {
			IParseState parseState = new HTMLParseState(document.get(), startOffset);
			((HTMLParseState) parseState).setParseNestedLanguage(false);
			IParseRootNode root = 	new HTMLParser().parse(parseState).getRootNode();		
			if(!(root instanceof HTMLParseRootNode)){
		    	return null;
		    }
		    List<OutlineItem> items = new  ArrayList<OutlineItem>();		   
		    HTMLParseRootNode htmlRoot = (HTMLParseRootNode) root;
		    IParseNode[] children = htmlRoot.getChildren();
		    if(children != null){
		    	for(IParseNode child : children){
		    		// Only top-level element nodes become root items; text and comment nodes are
		    		// skipped.
		    		if((child instanceof HTMLElementNode) && (!(child instanceof HTMLTextNode)) && (!(child instanceof HTMLCommentNode))){
		    			OutlineItem item = createItem(child);
		    			if(item != null){
		    				items.add(item);
		    			}
		    		}
		    	}
		    }
		    return items;
		}catch(Exception ex) {
			IdeLog.logError(ex);
		}
		return null;
	}
	
	/**
	 * Labels the item with the element name plus "#id" when an id exists, for example a div with
	 * id main becomes "div#main". The name range is used for selection and the full element span
	 * for the extent, and null is returned for an element with an empty name.
	 */
	private OutlineItem createItem(IParseNode child){
		HTMLElementNode tag = (HTMLElementNode)child;
		if(!StringUtil.isNotEmpty(tag.getElementName())){
			return null;
		}
		OutlineItem item = new OutlineItem();
		item.name = tag.getElementName();
		String id = tag.getAttributeValue("id");
		if(StringUtil.isNotEmpty(id)){
			item.name += "#" + id;
		}		
		item.startoffset =  tag.getNameNode().getNameRange().getStartingOffset();
		item.endoffset =  tag.getNameNode().getNameRange().getEndingOffset();
		item.range_start = tag.getStartingOffset();
		item.range_end = tag.getEndingOffset();
		item.type = Completion.Type.ELEMENT;
		// Script and style bodies come from the special node's first child; a tag with no body is
		// returned without children.
		if(child instanceof HTMLSpecialNode) {		//For style, script
			HTMLSpecialNode specNode = (HTMLSpecialNode) child;
			if(specNode.getFirstChild() == null)
				return item;
			ILanguage lang = null;
			// The nested document holds only the body text, while the range passed along carries
			// that child's offsets in the page.
			TextDocument nestedDocument = new TextDocument(specNode.getFirstChild().getText());
			IRange range = specNode.getFirstChild();
			if("script".equalsIgnoreCase(specNode.getElementName())) {
				lang = LanguageServer.getLanguage("source.js");
				nestedDocument.setScope("source.js");
			}else if("style".equalsIgnoreCase(specNode.getElementName())) {
				lang = LanguageServer.getLanguage("source.css");
				String langValue = specNode.getAttributeValue("lang");
				// The lang attribute changes only the nested document's scope; the language object
				// used for any style tag is still source.css.
				if("stylus".equals(langValue)){
					nestedDocument.setScope("source.stylus");
				}else if("scss".equals(langValue)){
					nestedDocument.setScope("source.css.scss");
				}else if("less".equals(langValue)){
					nestedDocument.setScope("source.css.less");
				}else {
					nestedDocument.setScope("source.css");
				}
				
			}
			if(lang != null) {
				List<OutlineItem> items = lang.getOutlineItems(nestedDocument, range);
				for(OutlineItem it: items) {
					item.addChild(it);
				}
			}
			
		}else{
			IParseNode[] children = child.getChildren();
			if(children != null){
				for(IParseNode node: children){				
					// Non-special elements recurse over their HTML node children, again skipping
					// text and comment nodes.
					if(node instanceof HTMLNode && (!(node instanceof HTMLTextNode) && (!(node instanceof HTMLCommentNode)))){
						item.addChild(createItem(node));
					}
				}
			}
		}	
		return item;
	}
		
}

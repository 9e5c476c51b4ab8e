/*
 * Contract that a language support module fulfils: for a given content type it supplies a content
 * processor, an indexing participant and a hyperlink detector. It also builds a parse tree from
 * source text and lists outline items for a range of a document.
 */
package com.prirovio.language;

import com.talralin.index.core.IFileStoreIndexingParticipant;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;

import java.util.List;

public interface ILanguage {
	/**
	 * Identifiers for the supported content types.
	 */
	public final static String JS = "source.js";
	public final static String NJS = "source.njs";
	public final static String CSS = "source.css";
	public final static String NSS = "source.nss";
	public final static String HTML = "text.html.basic";
	public final static String UXHTML = "source.ux.html";
	public final static String VUE = "source.vue.html";
	public final static String WXML = "source.wx.html";
	public final static String NML = "source.nml";
	
	public final static String TS = "source.ts";
	public final static String TSX = "source.tsx";
	
	public final static String SCSS = "source.css.scss";
	public final static String LESS = "source.css.less";
	public static final String JSON = "source.json";
	public static final String PHP = "source.php";
	public static final String STYLUS = "source.stylus";
	IContentProcessor getContentProcessor(String contentType);

	IFileStoreIndexingParticipant createIndexingParticipant(String contentType);

	IHyperlinkDetector getHyperlinkDetector(String contentType);

	IParseRootNode createAST(String source);
	
	List<LanguageServer.OutlineItem> getOutlineItems(TextDocument document ,IRange range);
}

/*
 * Keeps a document's text in memory alongside its URI, grammar scope, language id, location types
 * and completion flag. Text is read from a string or a file and afterwards only queried, either
 * whole or by offset. sub copies a range into a child document that shares the URI and points back
 * to its parent. A JFace copy is made once for partition lookups, and the scope strings drive the
 * language checks.
 */
package com.prirovio.language;

import com.talralin.core.logging.IdeLog;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.core.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.TextDocumentIdentifier;

public class TextDocument {
	private StringBuffer fContents;
	private Document fJFaceDocument;
	private URI fUri;
	private String fScope;
	private String fLocationType;
	private boolean fFullCompletions = false;
	private String fLangId;

	private TextDocument fParentDocument;

	public TextDocument(String contents) {
		fContents = new StringBuffer(contents);
	}

	/**
	 * The URI is set before reading, so a file that cannot be read still gives a document with
	 * that URI and empty text; the error is logged, not thrown.
	 */
	public TextDocument(File file) {
		fUri = file.toURI();
		try {
			fContents = new StringBuffer(FileUtils.readFileToString(file));
		} catch (IOException e) {
			fContents = new StringBuffer();
			IdeLog.logError(null, e);
		}
	}

	public boolean isSub() {
		if (this.fParentDocument != null) {
			return true;
		}

		return false;
	}

	/**
	 * Child offsets restart at zero: for a range at 10 of length 5, the child holds parent
	 * characters 10 to 14, and its getChar(0) is the parent's getChar(10).
	 */
	public TextDocument sub(IRange range, String scope) {
		TextDocument sub = new TextDocument(get(range.getStartingOffset(), range.getLength()));
		sub.setScope(scope);
		sub.setURI(getURI());
		sub.setParent(this);
		return sub;
	}

	private void setParent(TextDocument textDocument) {
		this.fParentDocument = textDocument;
	}

	public TextDocument getParent() {
		return fParentDocument;
	}

	public String get() {
		return fContents.toString();
	}

	public String getFileName() {
		if (fUri == null) {
			return "";
		}

		return new Path(fUri.getPath()).lastSegment();
	}

	public String get(int startOffset, int length) {
		return fContents.substring(startOffset, startOffset + length);
	}

	public void setLangId(String langid) {
		this.fLangId = langid;
	}

	public char getChar(int offset) {
		return fContents.charAt(offset);
	}

	public void setLocationType(String type) {
		this.fLocationType = type;
	}

	public int length() {
		return fContents.length();
	}

	public String getScope() {
		return fScope;
	}

	public void setScope(String scope) {
		this.fScope = scope;
	}

	public void setURI(URI uri) {
		this.fUri = uri;
	}

	public URI getURI() {
		return fUri;
	}

	/**
	 * Built from the text on the first call and the same instance is returned on later calls.
	 */
	public IDocument asJFaceDocument() {
		if (this.fJFaceDocument != null) {
			return fJFaceDocument;
		}

		this.fJFaceDocument = new Document(get());
		return fJFaceDocument;
	}

	public InputStream openInputStream() {
		return null;
	}

	public String getCharset() {
		return null;
	}

	public boolean isJavascript() {
		return "source.js".equals(getScope());
	}

	public boolean isCSS() {
		return "source.css".equals(getScope());
	}

	/**
	 * Any exception, such as an offset past the end, is printed and gives false.
	 */
	public boolean isJavascriptPartition(int offset) {
		try {
			return asJFaceDocument().getPartition(offset).getType().startsWith("__js_");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
 
	public boolean isHTML() {
		return "text.html.basic".equals(getScope());
	}

	public boolean isVue() {
		return "source.vue.html".equals(getScope());
	}

	public IParseRootNode getAST() {
		return null;
	}

	public String getLocationType() {
		return fLocationType;
	}

	public void setFullCompletions(boolean fullCompletions) {
		this.fFullCompletions = fullCompletions;
	}

	public boolean showFullCompletions() {
		return fFullCompletions;
	}

	/**
	 * Appends a space and the scope on each call, so starting from null, adding "a" then "b" gives
	 * " a b"; empty scopes are skipped.
	 */
	public void addLocationType(String scope) {
		if (StringUtil.isEmpty(scope)) {
			return;
		}
		if (fLocationType == null) {
			fLocationType = "";
		}
		fLocationType += ' ' + scope;
	}

	public String vscodeLangId() {
		return StringUtil.isEmpty(fLangId) ? LanguageServer.vscodeLangId(getScope()) : fLangId;
	}

	/**
	 * Needs a URI; a document made from a plain string without setURI fails here with a
	 * NullPointerException.
	 */
	public TextDocumentIdentifier vscodeDocumentIdentifier() {
		TextDocumentIdentifier documentIdentifier = new TextDocumentIdentifier();
		documentIdentifier.setUri(this.getURI().toString());
		return documentIdentifier;
	}

}

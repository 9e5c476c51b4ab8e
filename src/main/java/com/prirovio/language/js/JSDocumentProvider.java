/*
 * Splits JavaScript text into partitions for comments, JSDoc, strings and template literals, with
 * all other text left to a default type, using one static rule array. connect installs a
 * FastPartitioner driven by those rules on a whole document. createSubPartitionScanner passes the
 * same rules and types to a scanner for JavaScript embedded in another document.
 */
package com.prirovio.language.js;

import com.talralin.editor.common.text.rules.EmptyCommentRule;
import com.talralin.editor.common.text.rules.ExtendedToken;
import com.talralin.editor.common.text.rules.ISubPartitionScanner;
import com.talralin.editor.common.text.rules.ResumableSingleLineRule;
import com.talralin.editor.common.text.rules.SubPartitionScanner;
import com.prirovio.language.CommonDocumentProvider;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

public class JSDocumentProvider extends CommonDocumentProvider {
	public static final String PREFIX="__js_";
	public static final String DEFAULT = "__js__dftl_partition_content_type";
	public static final String JS_MULTILINE_COMMENT= "__js_multiline_comment";
	public static final String JS_SINGLELINE_COMMENT= "__js_singleline_comment";
	public static final String JS_DOC = "__js_sdoc_comment";
	public static final String STRING_DOUBLE = "__js_string_double";
	public static final String STRING_SINGLE = "__js_string_single";
	public static final String JS_REGEXP = "__js_regexp";
	public static final String JS_TEMPLATE = "__js_template";
	
	/**
	 * The partitioner is given these as its legal content types, and the sub-partition scanner
	 * gets the same array.
	 */
	public static final String[] CONTENT_TYPES = {DEFAULT,JS_MULTILINE_COMMENT,JS_SINGLELINE_COMMENT,JS_DOC,STRING_DOUBLE,STRING_SINGLE,JS_REGEXP,JS_TEMPLATE};
			
	private static IPredicateRule[] partitioningRules =
			new IPredicateRule[] {
				// Single line comment
				new EndOfLineRule("//",
						getToken(JS_SINGLELINE_COMMENT)),
						
				// Double-quoted string
				new ResumableSingleLineRule("\"", "\"", new ExtendedToken(getToken(STRING_DOUBLE)), '\\',true),
				
				// Single-quoted string
				new ResumableSingleLineRule("'", "'", new ExtendedToken(getToken(STRING_SINGLE)), '\\',true),
				
				// Template literal
				new MultiLineRule("`", "`", getToken(JS_TEMPLATE), '\\', true),
				
				// Empty comment
				new EmptyCommentRule(getToken(JS_MULTILINE_COMMENT)),
				
				// JSDoc comment
				new MultiLineRule("/**", "*/", getToken(JS_DOC), (char) 0,true),
				
				// Multi-line comment
				new MultiLineRule("/*", "*/", getToken(JS_MULTILINE_COMMENT), (char) 0,true),
	};
	@Override
	public void connect(IDocument document) {
		// set the document partitioner
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		scanner.setPredicateRules(partitioningRules);
		// A scanner and partitioner are built on every call, even when the document already has a
		// partitioner and they are then dropped.
		IDocumentPartitioner partitioner = new FastPartitioner(scanner, CONTENT_TYPES);
		// An existing partitioner is kept; the new one is attached only to a document that has
		// none.
		if(document.getDocumentPartitioner()==null) {
			// The partitioner is connected to the document before it is set on it, so it scans the
			// document's current text before edits reach it.
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}		
	}
	
	/**
	 * Reuses the same rules and content types, so embedded JavaScript partitions the same way.
	 * Text matching no rule gets the DEFAULT token.
	 */
	public static ISubPartitionScanner createSubPartitionScanner() {
		return new SubPartitionScanner(partitioningRules, CONTENT_TYPES, getToken(DEFAULT));
	}
}

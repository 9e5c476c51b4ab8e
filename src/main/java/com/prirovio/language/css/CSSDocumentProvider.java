/*
 * Splits CSS, Less, SCSS and Stylus text into block comments and all other text, using one static
 * rule array. That array serves both connect, which partitions a whole document, and
 * createSubPartitionScanner, which partitions CSS embedded in a page.
 */
package com.prirovio.language.css;

import com.talralin.editor.common.text.rules.ISubPartitionScanner;
import com.talralin.editor.common.text.rules.SubPartitionScanner;
import com.prirovio.language.CommonDocumentProvider;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

/**
 * Partitions of CSS, Less, SCSS and Stylus: block comments are __css_multiline_comment.
 */
public class CSSDocumentProvider extends CommonDocumentProvider
{
	public static final String DEFAULT = "__css__dftl_partition_content_type"; //$NON-NLS-1$
	public static final String CSS_MULTILINE_COMMENT = "__css_multiline_comment"; //$NON-NLS-1$

	public static final String[] CONTENT_TYPES = { DEFAULT, CSS_MULTILINE_COMMENT };

	private static IPredicateRule[] partitioningRules = new IPredicateRule[] {
			new MultiLineRule("/*", "*/", getToken(CSS_MULTILINE_COMMENT), (char) 0, true) }; //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	public void connect(IDocument document)
	{
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		scanner.setPredicateRules(partitioningRules);
		// A new scanner and partitioner are built per document, so documents share only the
		// immutable rule array.
		FastPartitioner partitioner = new FastPartitioner(scanner, CONTENT_TYPES);
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
	}

	/**
	 * The same rules for CSS embedded in a page; other text gets DEFAULT.
	 */
	public static ISubPartitionScanner createSubPartitionScanner()
	{
		return new SubPartitionScanner(partitioningRules, CONTENT_TYPES, getToken(DEFAULT));
	}
}

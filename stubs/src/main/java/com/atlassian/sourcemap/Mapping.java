// Stand-in for a source map reader library that no registry serves; SourceMapImpl hands the
// decoding on to closure-compiler's SourceMapConsumerV3.
package com.atlassian.sourcemap;

public interface Mapping {

	String getSourceFileName();

	/** Zero-based line in the source file. */
	int getSourceLine();
}

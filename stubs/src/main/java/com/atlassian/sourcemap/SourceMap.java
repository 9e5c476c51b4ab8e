// Stand-in for a source map reader library that no registry serves; SourceMapImpl hands the
// decoding on to closure-compiler's SourceMapConsumerV3.
package com.atlassian.sourcemap;

public interface SourceMap {

	/**
	 * The original position of a generated position (both zero-based), or null if none is mapped.
	 */
	Mapping getMapping(int lineNumber, int column);
}

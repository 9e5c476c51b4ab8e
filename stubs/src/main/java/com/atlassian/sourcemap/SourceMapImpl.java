// Stand-in for a source map reader library that no registry serves: it hands the decoding on to
// closure-compiler's SourceMapConsumerV3 (com.google.javascript:closure-compiler).
package com.atlassian.sourcemap;

import com.google.debugging.sourcemap.SourceMapConsumerV3;
import com.google.debugging.sourcemap.SourceMapParseException;
import com.google.debugging.sourcemap.proto.Mapping.OriginalMapping;

public class SourceMapImpl implements SourceMap {

	private final SourceMapConsumerV3 consumer = new SourceMapConsumerV3();

	public SourceMapImpl(String json) {
		try {
			consumer.parse(json);
		} catch (SourceMapParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	@Override
	public Mapping getMapping(int lineNumber, int column) {
		// The consumer counts lines and columns from one.
		final OriginalMapping original = consumer.getMappingForLine(lineNumber + 1, column + 1);
		if (original == null) {
			return null;
		}
		return new Mapping() {
			@Override
			public String getSourceFileName() {
				return original.getOriginalFile();
			}

			@Override
			public int getSourceLine() {
				return original.getLineNumber() - 1;
			}
		};
	}
}

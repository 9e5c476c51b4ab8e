package com.talralin.index.core;

import java.net.URI;

public class Index {
	private URI fRoot;

	public Index(URI root) {
		fRoot = root;
	}

	public URI getRoot() {
		return fRoot;
	}
}

package com.talralin.index.core;

import com.prirovio.language.ILanguage;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IndexManager {
	private static final IndexManager INSTANCE = new IndexManager();

	private Map<URI, Index> fIndexes = new ConcurrentHashMap<URI, Index>();

	public static IndexManager instance() {
		return INSTANCE;
	}

	public static String getScheme(String scope) {
		return null;
	}

	public Index getIndex(URI uri) {
		if (uri == null) {
			return null;
		}
		return fIndexes.computeIfAbsent(uri, Index::new);
	}

	public void removeIndex(URI uri) {
		fIndexes.remove(uri);
	}

	public boolean isExistsUri(URI uri) {
		return fIndexes.containsKey(uri);
	}

	public void registerIndexingParticipant(String fileExtension, ILanguage language) {
	}
}

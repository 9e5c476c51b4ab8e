package com.talralin.index.core;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A project's index: key (e.g. js.vue.el) -> file URI -> value.
 */
public class Index {
	private URI fRoot;
	private Map<String, Map<String, String>> fEntries = new ConcurrentHashMap<String, Map<String, String>>();

	public Index(URI root) {
		fRoot = root;
	}

	public URI getRoot() {
		return fRoot;
	}

	/**
	 * Records the file's value under a key (replacing that file's old value; an empty value removes
	 * the old one).
	 */
	public void addEntry(String key, String value, URI location) {
		if (value == null || value.isEmpty()) {
			Map<String, String> values = fEntries.get(key);
			if (values != null) {
				values.remove(location.toString());
			}
			return;
		}
		fEntries.computeIfAbsent(key, k -> new ConcurrentHashMap<String, String>()).put(location.toString(), value);
	}

	/**
	 * The values under a key: those of all files when location is null.
	 */
	public List<String> getEntries(String key, URI location) {
		List<String> result = new ArrayList<String>();
		Map<String, String> values = fEntries.get(key);
		if (values != null) {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				if (location == null || entry.getKey().equals(location.toString())) {
					result.add(entry.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * Removes all entries of the file.
	 */
	public void remove(URI location) {
		for (Map<String, String> values : fEntries.values()) {
			values.remove(location.toString());
		}
	}
}

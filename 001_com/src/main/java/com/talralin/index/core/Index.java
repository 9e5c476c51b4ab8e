package com.talralin.index.core;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个项目的索引：键（如 js.vue.el）→ 文件 URI → 值。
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
	 * 记下文件在某个键下的值（替换该文件原有的值；空值去掉原有的值）。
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
	 * 键下的值：location 为 null 时取全部文件的值。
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
	 * 去掉文件的全部条目。
	 */
	public void remove(URI location) {
		for (Map<String, String> values : fEntries.values()) {
			values.remove(location.toString());
		}
	}
}

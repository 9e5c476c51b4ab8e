package com.prirovio.core.utils;

import java.net.URI;

/**
 * Path and URI utilities
 */
public class URIUtils {

	/**
	 * Resolves path against base
	 */
	public static URI resolve(URI base, String path) {
		return base.resolve(path);
	}

	/**
	 * Location of path relative to root, keeping the leading separator (e.g. /manifest.json); null
	 * when not under root
	 */
	public static String relativeLocation(String path, String root) {
		if (path == null || root == null || !path.startsWith(root)) {
			return null;
		}
		return path.substring(root.length());
	}

	/**
	 * Relative path from the directory of base to target, both separated by /
	 */
	public static String relativeURI(String base, String target) {
		String[] from = base.replace('\\', '/').split("/", -1);
		String[] to = target.replace('\\', '/').split("/", -1);
		// the last segment of base is the file itself
		int dirs = from.length - 1;
		int same = 0;
		while (same < dirs && same < to.length - 1 && from[same].equals(to[same])) {
			same++;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = same; i < dirs; i++) {
			sb.append("../");
		}
		for (int i = same; i < to.length; i++) {
			sb.append(to[i]);
			if (i < to.length - 1) {
				sb.append('/');
			}
		}
		return sb.toString();
	}
}

package com.prirovio.core.utils;

import java.net.URI;

/**
 * 路径与 URI 工具类
 */
public class URIUtils {

	/**
	 * 以 base 为基准解析 path
	 */
	public static URI resolve(URI base, String path) {
		return base.resolve(path);
	}

	/**
	 * path 相对于 root 的位置, 保留开头的分隔符 (如 /manifest.json); 不在 root 下时返回 null
	 */
	public static String relativeLocation(String path, String root) {
		if (path == null || root == null || !path.startsWith(root)) {
			return null;
		}
		return path.substring(root.length());
	}

	/**
	 * 从 base 所在目录到 target 的相对路径, 两者都以 / 分隔
	 */
	public static String relativeURI(String base, String target) {
		String[] from = base.replace('\\', '/').split("/", -1);
		String[] to = target.replace('\\', '/').split("/", -1);
		// base 的最后一段是文件本身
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

package com.prirovio.core.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;

import com.talralin.core.logging.IdeLog;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 把 file: 形式的 URI 转为本地路径, 其它原样返回
	 */
	public static String ajust(String path) {
		if (path != null && path.startsWith("file:")) {
			try {
				return new File(URI.create(path)).getAbsolutePath();
			} catch (IllegalArgumentException e) {
				IdeLog.logError(null, e);
			}
		}
		return path;
	}

	/**
	 * 复制文件, 失败时只记日志
	 */
	public static void copyFile(File source, File target) {
		try {
			FileUtils.copyFile(source, target);
		} catch (IOException e) {
			IdeLog.logError(null, e);
		}
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void deleteRecursively(File file) {
		FileUtils.deleteQuietly(file);
	}
}

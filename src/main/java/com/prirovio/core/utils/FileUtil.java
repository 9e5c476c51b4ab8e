package com.prirovio.core.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;

import com.talralin.core.logging.IdeLog;

/**
 * File utilities
 */
public class FileUtil {

	/**
	 * Turns a file: URI into a local path; returns anything else as is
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
	 * Copies a file; failures are only logged
	 */
	public static void copyFile(File source, File target) {
		try {
			FileUtils.copyFile(source, target);
		} catch (IOException e) {
			IdeLog.logError(null, e);
		}
	}

	/**
	 * Deletes a file or a whole directory
	 */
	public static void deleteRecursively(File file) {
		FileUtils.deleteQuietly(file);
	}
}

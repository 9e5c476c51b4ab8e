package com.prirovio.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip utilities
 */
public class ZipUtils {

	/**
	 * Zips everything under srcDir (including dot directories such as .manifest) into zipFile, with
	 * entry paths relative to srcDir and separated by /
	 */
	public static void zip(String srcDir, String zipFile) throws IOException {
		File root = new File(srcDir);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			File[] children = root.listFiles();
			if (children != null) {
				for (File child : children) {
					add(out, child, child.getName());
				}
			}
		}
	}

	private static void add(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					add(out, child, name + "/" + child.getName());
				}
			}
		} else {
			out.putNextEntry(new ZipEntry(name));
			Files.copy(file.toPath(), out);
			out.closeEntry();
		}
	}
}

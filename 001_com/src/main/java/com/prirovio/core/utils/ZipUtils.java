package com.prirovio.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 */
public class ZipUtils {

	/**
	 * 把 srcDir 下的全部内容 (含 .manifest 这类点开头的目录) 压为 zipFile, 条目路径相对于 srcDir, 以 / 分隔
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

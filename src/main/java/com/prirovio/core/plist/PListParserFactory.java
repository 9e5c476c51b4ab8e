package com.prirovio.core.plist;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

/**
 * Reads plist files (XML, binary or ASCII format)
 */
public class PListParserFactory {

	/**
	 * Parses a plist file whose root is a dictionary
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> parse(File file) throws IOException {
		NSObject root;
		try {
			root = PropertyListParser.parse(file);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.toString(), e);
		}
		Object value = root == null ? null : root.toJavaObject();
		if (!(value instanceof Map)) {
			throw new IOException("plist 根结点不是字典: " + file);
		}
		return (Map<String, Object>) value;
	}
}

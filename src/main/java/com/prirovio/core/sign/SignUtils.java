package com.prirovio.core.sign;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

/**
 * Reads package signing files (keystores, mobileprovision)
 */
public class SignUtils {

	/**
	 * Loads a keystore. Callers tell a wrong password from an invalid file by the exception
	 * message, so an exception without a message (e.g. EOFException on Java 17 reading a garbage
	 * file) is rethrown as the same type with a message
	 */
	public static KeyStore getKeyStore(String type, String path, String password) throws Exception {
		try (InputStream in = new FileInputStream(path)) {
			KeyStore keyStore = KeyStore.getInstance(type);
			keyStore.load(in, password == null ? null : password.toCharArray());
			return keyStore;
		} catch (Exception e) {
			if (e.getMessage() != null) {
				throw e;
			}
			if (e instanceof IOException) {
				throw new IOException(e.toString(), e);
			}
			throw new Exception(e.toString(), e);
		}
	}

	/**
	 * Reads a mobileprovision file: CMS-signed data holding an XML plist. Returns null when
	 * unreadable or invalid
	 */
	@SuppressWarnings("unchecked")
	public static Mobileprovision getMobileprovision(File file) {
		try {
			String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
			int start = content.indexOf("<?xml");
			int end = content.indexOf("</plist>", start);
			if (start < 0 || end < 0) {
				return null;
			}
			byte[] xml = content.substring(start, end + "</plist>".length()).getBytes(StandardCharsets.ISO_8859_1);
			NSObject root = PropertyListParser.parse(xml);
			Object value = root == null ? null : root.toJavaObject();
			return value instanceof Map ? new Mobileprovision((Map<String, Object>) value) : null;
		} catch (Exception e) {
			return null;
		}
	}
}

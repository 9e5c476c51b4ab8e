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
 * 打包签名文件 (证书库、mobileprovision) 的读取
 */
public class SignUtils {

	/**
	 * 载入证书库。调用方按异常消息区分密码错误与文件无效, 所以无消息的异常 (如 Java 17 读到垃圾文件时的 EOFException)
	 * 改抛带消息的同类异常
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
	 * 读取 mobileprovision 文件: 它是 CMS 签名的数据, 内含一段 XML plist。无法读取或无效时返回 null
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

package com.prirovio.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

import com.talralin.core.logging.IdeLog;

/**
 * 流与端口工具类
 */
public class IOUtil {

	/**
	 * 以 UTF-8 读完整个流并关闭它; 出错时返回 null
	 */
	public static String read(InputStream input) {
		try (InputStream in = input) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		} catch (IOException e) {
			IdeLog.logError(null, e);
			return null;
		}
	}

	/**
	 * 从 start 开始找一个本机空闲端口
	 */
	public static int findFreePort(int start) {
		for (int port = start; port < 65536; port++) {
			try (ServerSocket socket = new ServerSocket(port)) {
				return port;
			} catch (IOException e) {
				// 已被占用, 试下一个
			}
		}
		return -1;
	}
}

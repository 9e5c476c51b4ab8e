package com.prirovio.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

import com.talralin.core.logging.IdeLog;

/**
 * Stream and port utilities
 */
public class IOUtil {

	/**
	 * Reads the whole stream as UTF-8 and closes it; null on error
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
	 * Finds a free local port, starting from start
	 */
	public static int findFreePort(int start) {
		for (int port = start; port < 65536; port++) {
			try (ServerSocket socket = new ServerSocket(port)) {
				return port;
			} catch (IOException e) {
				// in use, try the next one
			}
		}
		return -1;
	}
}

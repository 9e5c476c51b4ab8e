package com.prirovio.core.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.talralin.core.logging.IdeLog;

/**
 * 读空子进程的某个输出流, 以免子进程因缓冲区满而阻塞; 读到的内容按行记日志
 */
public class InputStreamRunnable implements Runnable {

	private final InputStream input;
	private final String name;

	public InputStreamRunnable(InputStream input, String name) {
		this.input = input;
		this.name = name;
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
			String line;
			while ((line = reader.readLine()) != null) {
				IdeLog.logTrace(null, name + ": " + line);
			}
		} catch (IOException e) {
			IdeLog.logError(null, e);
		}
	}
}

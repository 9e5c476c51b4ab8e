package com.prirovio.core.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.talralin.core.logging.IdeLog;

/**
 * Drains one output stream of a child process so it does not block on a full buffer; logs what it
 * reads line by line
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

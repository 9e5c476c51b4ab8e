/*
 * Sends all logging to one java.util.logging logger named "ide": errors at SEVERE, info at INFO
 * and trace at FINE. Every message is prefixed with the owner's toString and a colon. Under the
 * default INFO threshold, trace output is dropped.
 */
package com.talralin.core.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging; the first argument is the log source, callers usually pass null
 */
public class IdeLog {

	private static final Logger LOGGER = Logger.getLogger("ide");

	private static String source(Object owner) {
		// For example, an owner whose toString is "Builder" gives "Builder: ", while null gives an
		// empty prefix.
		return owner == null ? "" : owner + ": ";
	}

	public static void logError(Throwable e) {
		logError(null, e);
	}

	public static void logError(String message) {
		logError(null, message);
	}

	public static void logError(Object owner, Throwable e) {
		// Passing e as the record's thrown value keeps its stack trace in the log, while the text
		// shows only its toString.
		LOGGER.log(Level.SEVERE, source(owner) + e, e);
	}

	public static void logError(Object owner, String message) {
		LOGGER.severe(source(owner) + message);
	}

	public static void logInfo(Object owner, String message) {
		LOGGER.info(source(owner) + message);
	}

	public static void logTrace(Object owner, String message) {
		LOGGER.fine(source(owner) + message);
	}
}

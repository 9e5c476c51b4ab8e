package com.prirovio.launcher.core.listener;

/**
 * Automatic conversion task: the script pushed to the phone while running, and the marker in the
 * log that means done.
 */
public interface IAutoTransfor {

	String getSpecJsFileName();

	String getCompletedLog();

	void completed();

	String getFileDir();
}

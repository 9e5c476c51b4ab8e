package com.prirovio.launcher.core.exception;

/**
 * An operation failed while running on a device. When needStop is true, the caller ends this run.
 */
public class OperateException extends Exception {
	private static final long serialVersionUID = 1L;

	private boolean needStop = false;

	public OperateException(String message) {
		super(message);
	}

	public OperateException(String message, boolean needStop) {
		super(message);
		this.needStop = needStop;
	}

	/**
	 * The third argument marks failures to show to the user; no caller reads it yet.
	 */
	public OperateException(String message, boolean needStop, boolean needPrompt) {
		this(message, needStop);
	}

	public boolean isNeedStop() {
		return needStop;
	}
}

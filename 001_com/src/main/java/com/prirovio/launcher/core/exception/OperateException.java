package com.prirovio.launcher.core.exception;

/**
 * 真机运行过程中的操作失败。needStop为true时，调用方结束本次运行。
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
	 * 第三个参数标记需要提示给用户的失败，目前没有调用方读取它。
	 */
	public OperateException(String message, boolean needStop, boolean needPrompt) {
		this(message, needStop);
	}

	public boolean isNeedStop() {
		return needStop;
	}
}

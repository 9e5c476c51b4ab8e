package com.talralin.core.build;

/**
 * 索引构建被终止
 */
public class BuildTerminateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BuildTerminateException(String message) {
		super(message);
	}
}

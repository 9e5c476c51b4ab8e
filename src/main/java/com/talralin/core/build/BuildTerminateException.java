package com.talralin.core.build;

/**
 * The index build was terminated
 */
public class BuildTerminateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BuildTerminateException(String message) {
		super(message);
	}
}

package com.talralin.build.util;

/**
 * The content assist request was cancelled or timed out
 */
public class TimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}
}

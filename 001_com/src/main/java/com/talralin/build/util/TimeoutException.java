package com.talralin.build.util;

/**
 * 内容提示请求已取消或超时
 */
public class TimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}
}

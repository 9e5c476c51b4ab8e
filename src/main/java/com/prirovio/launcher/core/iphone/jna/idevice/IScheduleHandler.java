package com.prirovio.launcher.core.iphone.jna.idevice;

/**
 * Progress callback while uploading and installing the base.
 */
public interface IScheduleHandler {

	void scheduleHandlerHandler(String scheduleMessage);

	/**
	 * Whether the old base was deleted because the base was upgraded; only affects the message on
	 * failure.
	 */
	boolean isDelete();
}

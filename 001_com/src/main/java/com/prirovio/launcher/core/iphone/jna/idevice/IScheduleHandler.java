package com.prirovio.launcher.core.iphone.jna.idevice;

/**
 * 上传、安装基座时的进度回调。
 */
public interface IScheduleHandler {

	void scheduleHandlerHandler(String scheduleMessage);

	/**
	 * 是否因基座升级而删除了旧基座，只影响失败时的提示。
	 */
	boolean isDelete();
}

package com.prirovio.launcher.core;

/**
 * 每次检测Android设备列表之后回调。
 */
public interface IJobRunnable {

	/**
	 * 检测到至少一台设备。
	 */
	void hasDevices();

	/**
	 * 没有检测到设备。
	 */
	void isRunnabled();
}

package com.prirovio.launcher.core;

/**
 * Called back after each check of the Android device list.
 */
public interface IJobRunnable {

	/**
	 * At least one device was found.
	 */
	void hasDevices();

	/**
	 * No device was found.
	 */
	void isRunnabled();
}

package com.prirovio.launcher.core.iphone.jna.idevice;

/**
 * Handles app logs read from the device.
 */
public interface IApplicationLogHandler {

	void readBytes(byte[] logBytes);

	void readLine(String line);
}

package com.prirovio.launcher.core.iphone.jna.idevice;

/**
 * 处理从设备读到的应用日志。
 */
public interface IApplicationLogHandler {

	void readBytes(byte[] logBytes);

	void readLine(String line);
}

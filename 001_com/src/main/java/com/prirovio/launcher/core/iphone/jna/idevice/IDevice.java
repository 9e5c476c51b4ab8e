package com.prirovio.launcher.core.iphone.jna.idevice;

/**
 * 一台已连接的iOS设备的句柄。
 */
public interface IDevice {
}

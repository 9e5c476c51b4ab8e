package com.prirovio.launcher.core.iphone.jna.idevice;

/**
 * Handle of a connected iOS device.
 */
public interface IDevice {
}

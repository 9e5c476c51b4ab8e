/*
 * Holds fixed Chinese text for the iOS base upload and install: a service start failure, upload
 * and install failures ending in an error-code label, and progress prefixes.
 */
package com.prirovio.launcher.core.iphone.jna.idevice.win;

public class Messages {
	public static final String WinDeviceLibrary_Start_Service_Failed = "启动手机上传服务失败，请重新插拔手机后再运行";
	public static final String WinDeviceLibrary_Upload_Package_Failed = "上传基座安装包失败，错误码：";
	public static final String WinDeviceLibrary_Install_failed = "安装基座失败，错误码：";
	public static final String WinDeviceLibrary_Upload_failed = "正在上传基座：";
	public static final String WinDeviceLibrary_Install_Schedule = "正在安装基座：";
}

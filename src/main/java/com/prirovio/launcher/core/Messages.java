/*
 * Holds fixed Chinese status text for a device run: connecting, installing the debug base, syncing
 * program files, starting the base, and the notice that no phone or emulator was found.
 */
package com.prirovio.launcher.core;

public class Messages {
	public static final String HMobileDeviceLauncher_Connection_1 = "正在建立手机连接...";
	public static final String HMobileDeviceLauncher_Installing_App = "正在安装手机端调试基座...";
	public static final String HMobileDeviceLauncher_AppInstalled_Synchronizing_Resource = "正在同步手机端程序文件...";
	public static final String HMobileDeviceLauncher_Synchronizing = "正在同步";
	public static final String HMobileDeviceLauncher_File = "文件...";
	public static final String HMobileDeviceLauncher_No_Phone = "未检测到手机或模拟器，请确认已连接";
	public static final String HMobileDeviceLauncher_Starting_App = "正在启动调试基座...";
}

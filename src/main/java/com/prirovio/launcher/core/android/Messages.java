/*
 * Holds fixed Chinese text for Android device handling: the start-listening notice, a phone label,
 * connected and disconnected states, and file delete and sync progress.
 */
package com.prirovio.launcher.core.android;

public class Messages {
	public static final String AndroidLauncher_Start_Andriod_Lisener = "开始监听Android设备...";
	public static final String AndroidLauncher_Phone = "手机";
	public static final String AndroidLauncher_Connected_Existed = "已断开连接";
	public static final String AndroidLauncher_Connected = "已连接";
	public static final String AndroidLauncher_Delecting_Resource = "正在删除手机端文件...";
	public static final String AndroidLauncher_Synchronizing_Resource = "正在同步手机端程序文件...";
}

/*
 * Holds fixed Chinese text for the iOS launcher: failure notices for the install, file,
 * connection, service and write steps that ask the user to replug the phone, a no-device notice, a
 * prompt to start the base app by hand, and connected and disconnected status.
 */
package com.prirovio.launcher.core.iphone;

public class Messages {
	public static final String IPhoneLauncher_Open_Install_Service_Failed = "打开手机安装服务失败，请重新插拔手机后再运行";
	public static final String IPhoneLauncher_Select_Phone = "未找到iOS设备，请确认手机已连接";
	public static final String IPhoneLauncher_Open_Service_Failed = "打开手机文件服务失败，请重新插拔手机后再运行";
	public static final String IPhoneLauncher_Open_Connection_Failed = "打开手机文件连接失败，请重新插拔手机后再运行";
	public static final String IPhoneLauncher_Open_Phone_Service_Failed = "启动手机服务失败，请重新插拔手机后再运行";
	public static final String IPhoneLauncher_Open_Write_File_Service_Failed = "向手机写入文件失败，请重新插拔手机后再运行";
	public static final String IPhoneLauncher_Initiative_Start_App = "请手动启动手机上的调试基座App...";
	public static final String IPhoneLauncher_Connected_PC = "已连接到电脑";
	public static final String IPhoneLauncher_Existed_PC = "已断开与电脑的连接";
}

/*
 * Keeps a static registry of connected devices in machineList and iOS simulators in simulatorList.
 * Lookups combine both lists, real devices first, and filter them by platform, status, uuid or
 * name. The class also holds the Android simulator port and the ADB path; changing either one
 * restarts the Android launcher. All this state is static, so every instance and caller shares it.
 */
package com.prirovio.launcher.core;

import com.prirovio.core.Platform;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.listener.DeviceStartupListener;
import com.prirovio.launcher.tools.LauncherTools;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;

public class LauncherCore
{

	/**
	 * Only addSimulator adds to this list, and only for the IOS_SIMULATOR platform.
	 * addSimulatorIntoMobile puts simulators into machineList instead, so the combined list from
	 * getMachineList can hold the same simulator twice.
	 */
	private static List<Mobile> simulatorList = new ArrayList<Mobile>();
	private static List<Mobile> machineList   = new ArrayList<Mobile>();

	public final static boolean IPHONE_START_FIRST      = true;
	public final static String  IPHONE_LAUNCH_FIRST     = "first_launch_iphone";
	public static final String  ANDROID_LAUNCH_FIRST    = "first_launch_android";
	public static final String  IOS_SIM_LAUNCH_FIRST    = "first_launch_ios_sim";
	
	/**
	 * Stored as text and parsed by getAndroidSimPort. The field is public and mutable, so it can
	 * also be set without going through setAndroidSimPort.
	 */
	public static String ANDROID_SIM_PORT = "26944";

	public static Thread  chromeDebugThread;
	public static Process chromeDebugProcess;

	public static final String ANDROID_SIM_PORT_KEY = "ANDROID_SIM_PORT_KEY";

	public static final String AUTO_START_WEBVIEW_REMOTE_DEBUG_VIEW = "AUTO_START_WEBVIEW_REMOTE_DEBUG_VIEW";

	public static boolean      ISAUTOSTARTWEBVIEWREMOTEDEBUGVIEW = false;

	public void start(BundleContext bundleContext) throws Exception
	{
		getAndroidSimPort();
	}

	/**
	 * The process is destroyed and the thread interrupted, and both are set to null, so calling
	 * this again does nothing.
	 */
	public static void closeChrome()
	{
		if (null != chromeDebugProcess)
		{
			chromeDebugProcess.destroy();
			chromeDebugProcess = null;
		}
		if (null != chromeDebugThread)
		{
			chromeDebugThread.interrupt();
			chromeDebugThread = null;
		}
	}

	/**
	 * Builds a new list, so changing the result leaves the registry untouched.
	 */
	public static List<Mobile> getMachineList()
	{
		List<Mobile> result = new ArrayList<Mobile>();
		result.addAll(machineList);
		result.addAll(simulatorList);
		return result;
	}

	public static List<Mobile> getSimulatorList()
	{
		// Returns the live list, so adding to or removing from it changes the registry directly;
		// the same holds for getMobileList.
		return simulatorList;
	}

	/**
	 * 获取所有连接真机
	 * 
	 * @return
	 */
	public static List<Mobile> getMobileList()
	{
		return machineList;
	}

	/**
	 * 根据平台获取连接真机与模拟器列表
	 * 
	 * @param platform
	 * @return
	 */
	public static List<Mobile> getMachineList(Platform platform)
	{
		List<Mobile> result = new ArrayList<Mobile>();
		for (Mobile mobile : getMachineList())
		{
			if (mobile.getPlatform().equals(platform))
			{
				result.add(mobile);
			}
		}

		return result;
	}

	public static List<Mobile> getMachineList(Platform platform, DefaultMobileManager.MobileStatus status)
	{
		List<Mobile> result = new ArrayList<Mobile>();
		for (Mobile mobile : getMachineList())
		{
			if (mobile.getPlatform().equals(platform) && mobile.getStatus() == status)
			{
				result.add(mobile);
			}
		}
		return result;
	}

	/**
	 * 此处得到的mobile不一定是real device，真机有可能是模拟器
	 * 
	 * @param platform
	 * @param uuid
	 */
	public static Mobile getMobile(Platform platform, String uuid)
	{
		// Returns the first match in combined order, so a real device wins over a simulator with
		// the same platform and uuid. Returns null when nothing matches.
		for (Mobile mobile : getMachineList())
		{
			if (mobile.getPlatform().equals(platform))
			{
				if (mobile.getUuid().equals(uuid))
				{
					return mobile;
				}
			}
		}

		return null;
	}

	public static void addMobile(Mobile mobile)
	{
		if (null != mobile && !getMobileList().contains(mobile))
		{
			machineList.add(mobile);
		}
	}

	public static void addSimulator(Mobile mobile)
	{
		// A device of any other platform is silently ignored.
		if (null != mobile && mobile.getPlatform() == Platform.IOS_SIMULATOR
				&& !getSimulatorList().contains(mobile))
		{
			simulatorList.add(mobile);
		}
	}

	/**
	 * 根据platform和deviceId删除一个真机
	 * 
	 * @param deviceId
	 * @param platform
	 */
	public static void removeMobile(String deviceId, Platform platform)
	{
		Mobile mobile = null;
		for (Mobile m : getMachineList())
		{
			// A device matches when the platform is the same and either its name or its uuid
			// equals deviceId. Only the first match is removed, from both lists, and it is also
			// cleared as the current mobile so that no stale selection is left.
			if ((m.getName().equals(deviceId) && m.getPlatform() == platform)
					|| (deviceId.equals(m.getUuid()) && m.getPlatform() == platform))
			{
				mobile = m;
				break;
			}
		}
		if (null != mobile)
		{
			Mobile cm = DefaultMobileManager.getCurrentMobile();
			if (cm != null && cm.equals(mobile))
			{
				DefaultMobileManager.setCurrentMobile(null);
			}
			simulatorList.remove(mobile);
			machineList.remove(mobile);
		}
	}

	/***
	 * ios iphone模拟器连接 检测插件等一系列事件后触发
	 * 
	 * @param mobile
	 */
	public static void addSimulatorIntoMobile(Mobile mobile)
	{
		// Replaces the first iOS simulator already in machineList with the new one. When the new
		// simulator is already present, or the platform is not IOS_SIMULATOR, nothing changes.
		List<Mobile> list = getMobileList();
		if (null != mobile && mobile.getPlatform() == Platform.IOS_SIMULATOR
				&& !list.contains(mobile))
		{
			Mobile deleteMobile = null;
			for (Mobile m : list)
			{
				if (m.getPlatform() == Platform.IOS_SIMULATOR)
				{
					deleteMobile = m;
					break;
				}
			}
			if (null != deleteMobile)
			{
				machineList.remove(deleteMobile);
			}
			machineList.add(mobile);
		}
	}

	/**
	 * 设置新的androidSimPort并启动adb
	 * 
	 * @param port
	 */
	public static void setAndroidSimPort(int port)
	{
		try
		{
			// The port is compared as text, e.g. 26944 against "26944" is equal, so the launcher
			// restarts only when the port changes. If the restart throws, the new port is still
			// kept.
			if (!ANDROID_SIM_PORT.equals(port + ""))
			{
				ANDROID_SIM_PORT = port + "";
				DeviceStartupListener.startAndroidLauncher();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static int getAndroidSimPort()
	{
		// Falls back to 26944 when the text is blank or unparsable; for example "abc" gives 26944.
		int port = 26944;
		if (StringUtil.isNotBlank(ANDROID_SIM_PORT))
		{
			try
			{
				port = Integer.valueOf(ANDROID_SIM_PORT);
			}
			catch (Exception e)
			{
				port = 26944;
				e.printStackTrace();
			}
		}
		return port;
	}

	public static boolean isAutoStartWebviewRemoteDebugView()
	{
		return ISAUTOSTARTWEBVIEWREMOTEDEBUGVIEW;
	}

	public static void setAutoStartWebviewRemoteDebugView(boolean isAuto)
	{
		ISAUTOSTARTWEBVIEWREMOTEDEBUGVIEW = isAuto;
	}

	public void setCustomADBPath(String path)
	{
		// The path is stored first; the launcher restarts only when it differs from
		// LauncherTools.CUSTOM_ADB_PATH. A null path throws NullPointerException at equals, after
		// the store has already happened.
		LauncherTools.setCustomADBPath(path);
		if (!path.equals(LauncherTools.CUSTOM_ADB_PATH)) // 路径发生改变，重启adb
		{
			DeviceStartupListener.startAndroidLauncher();
		}
	}

	public String getCustomADBPath()
	{
		return LauncherTools.getCustomADBPath();
	}

}

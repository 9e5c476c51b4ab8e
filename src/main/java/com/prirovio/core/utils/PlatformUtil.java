/*
 * Works out the operating system once, when the class loads, from the lowercased os.name property;
 * later checks compare with that stored result.
 */
package com.prirovio.core.utils;

/**
 * Checks for the current operating system
 */
public class PlatformUtil {

	public enum PlatformOs {
		WINDOWS, MAC, LINUX
	}

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	/**
	 * Any name not starting with windows or mac, including a missing os.name, counts as LINUX.
	 */
	public static final PlatformOs platform = OS_NAME.startsWith("windows") ? PlatformOs.WINDOWS
			: OS_NAME.startsWith("mac") ? PlatformOs.MAC : PlatformOs.LINUX;

	public static boolean isWindows() {
		return platform == PlatformOs.WINDOWS;
	}

	public static boolean isWindowsXP() {
		return "windows xp".equals(OS_NAME);
	}

	public static boolean isMac() {
		return platform == PlatformOs.MAC;
	}
}

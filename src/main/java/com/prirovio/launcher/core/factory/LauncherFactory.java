/*
 * Picks the launcher implementation for a target device. The platform overload maps each known
 * platform to a fresh launcher and returns null for any other value. The device overload is the
 * usual entry point: it checks an iPhone's version string first and only falls back to the
 * platform mapping when that check does not pick the newer iPhone launcher.
 */
package com.prirovio.launcher.core.factory;

import com.prirovio.core.Platform;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.android.AndroidLauncher;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.ios_sim.IOSSimulatorLauncher;
import com.prirovio.launcher.core.iphone.IOS13HigherLauncher;
import com.prirovio.launcher.core.iphone.IPhoneLauncher;
import com.prirovio.launcher.core.wp.WindowPhoneLauncher;

public class LauncherFactory {
	
	/**
	 * Each call builds a new instance. The switch has no case for other enum constants, so callers
	 * must handle a null result.
	 */
	public static ILauncher buildLauncher(Platform platform){
		 ILauncher launcher = null;
		 switch (platform) {
			case ANDROID:
				launcher= new AndroidLauncher();
				break;
			case IPHONE: 
				launcher= new IPhoneLauncher();
				break;
			case IOS_SIMULATOR:
				launcher= new IOSSimulatorLauncher() ;
				break;
			case WINDOWPHONE:
				launcher= new WindowPhoneLauncher() ;
				break;
			default:
				break;
		}
		 return launcher;
	}
	
	
	public static ILauncher buildLauncher(Mobile mobile){
		// Only iPhones whose major version is 13 or higher, e.g. "13.4" or "14.0", get this launcher;
		// "12.1" or an empty version use the platform mapping.
		if(mobile.getPlatform() == Platform.IPHONE && StringUtil.isNotEmpty(mobile.getVersion()) && isMajorAtLeast13(mobile.getVersion())) {
			System.err.println("ios13 laucher.");
			return new IOS13HigherLauncher();
		}else {
			// Non-iPhone devices and iPhones below 13 or with an unparsable version come here.
			return buildLauncher(mobile.getPlatform());
		}
	}

	/**
	 * Parses only the leading run of digits, so "13.4" gives 13 and "9.3.5" gives 9. A version
	 * starting with a non-digit, such as "v14", gives false. A digit run too long for an int
	 * throws NumberFormatException, which is also turned into false.
	 */
	private static boolean isMajorAtLeast13(String version) {
		int i = 0;
		while (i < version.length() && Character.isDigit(version.charAt(i))) {
			i++;
		}
		if (i == 0) {
			return false;
		}
		try {
			return Integer.parseInt(version.substring(0, i)) >= 13;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}

/*
 * Wraps one MobileDevice am_device reference as an IDevice and reads the device's name, unique id
 * and OS version into a PList through AMDeviceCopyValue, converting each value with
 * CFType.toElement.
 */
package com.prirovio.launcher.core.iphone.jna.idevice.win;

import com.prirovio.launcher.core.iphone.jna.cf.CFString;
import com.prirovio.launcher.core.iphone.jna.cf.CFType;
import com.prirovio.launcher.core.iphone.jna.idevice.IDevice;
import com.prirovio.launcher.core.iphone.jna.md.LibraryInstance;
import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.prirovio.launcher.core.iphone.util.plist.DictionaryElement;
import com.prirovio.launcher.core.iphone.util.plist.PElement;
import com.prirovio.launcher.core.iphone.util.plist.PList;
import com.sun.jna.Pointer;

import java.util.HashMap;
import java.util.Map;

/**
 * A device in the MobileDevice library.
 */
public class WinDevice implements IDevice {
	private final MDLibrary.am_device.ByReference dev;

	public WinDevice(MDLibrary.am_device.ByReference dev) {
		this.dev = dev;
	}

	public MDLibrary.am_device.ByReference getDev() {
		return dev;
	}

	/**
	 * DeviceName, UniqueDeviceID and ProductVersion, read once the session is started. A key the
	 * device does not give is left out.
	 */
	public PList getDeviceInfo() {
		// A HashMap, so key order in the resulting dictionary is not fixed.
		Map<String, PElement> info = new HashMap<String, PElement>();
		for (String key : new String[] { "DeviceName", "UniqueDeviceID", "ProductVersion" }) {
			// A new CoreFoundation key string is built on every call; when a value comes back null
			// its key is left out, so callers must cope with a missing UniqueDeviceID.
			Pointer value = LibraryInstance.getMDLibrary().AMDeviceCopyValue(dev, null, CFString.buildString(key));
			if (value != null) {
				info.put(key, CFType.toElement(value));
			}
		}
		return new PList(new DictionaryElement(info));
	}
}

package com.prirovio.launcher.core.idevice.md;

import com.prirovio.launcher.core.iphone.jna.cf.CFString;
import com.prirovio.launcher.core.iphone.jna.cf.CFType;
import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.sun.jna.Library;

/**
 * Functions used from the CommonTool native library shipped with the product: starts the
 * house_arrest service by bundle id; the first three arguments are the CoreFoundation directory and
 * the paths of the CoreFoundation and MobileDevice libraries (zero-terminated bytes). Returns the
 * service handle on success, null on failure.
 */
public interface CommonToolLibrary extends Library {

	CFType DCAMDeviceStartHouseArrestServiceWin32(byte[] cfDir, byte[] cfPath, byte[] mdPath, MDLibrary.am_device device,
			CFString bundleId, MDLibrary.afc_connection.ByReference service, int unknown);

	CFType DCAMDeviceStartHouseArrestServiceMAC(byte[] cfDir, byte[] cfPath, byte[] mdPath, MDLibrary.am_device device,
			CFString bundleId, MDLibrary.afc_connection.ByReference service, int unknown);
}

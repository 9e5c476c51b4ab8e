/*
 * Declares, for JNA, the MobileDevice C structures and functions this code calls: device
 * notifications, connecting, pairing and sessions, service start, app lookup, transfer, install
 * and uninstall, and AFC file and directory access. Each structure lists its field order so JNA
 * lays it out as in C. The ByReference subclasses let a structure be passed as a pointer, and the
 * Callback interfaces let native code call back into Java.
 */
package com.prirovio.launcher.core.iphone.jna.md;

import com.prirovio.launcher.core.iphone.jna.cf.CFDictionary;
import com.prirovio.launcher.core.iphone.jna.cf.CFString;
import com.prirovio.launcher.core.iphone.jna.cf.CFType;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * Structures and functions used from the Apple MobileDevice library; a return value of 0 means
 * success (AMDeviceIsPaired returns 1 on success).
 */
public interface MDLibrary extends Library {

	/**
	 * FieldOrder must name every public field in C order; if a field is renamed or added without
	 * updating it, JNA throws when the structure is first used.
	 */
	@Structure.FieldOrder({ "unknown0", "device_id", "product_id", "serial" })
	class am_device extends Structure {
		// The sixteen leading bytes keep device_id, product_id and serial at their native offsets.
		public byte[] unknown0 = new byte[16];
		public int device_id;
		public int product_id;
		public Pointer serial;

		/**
		 * Whether connected over USB (the other kind is WiFi).
		 */
		public boolean isUSBConnection() {
			// Only interface type 1 counts as USB; any other value, including an error code, gives
			// false.
			return LibraryInstance.getMDLibrary().AMDeviceGetInterfaceType(this) == 1;
		}

		public static class ByReference extends am_device implements Structure.ByReference {
		}
	}

	@Structure.FieldOrder({ "unknown0" })
	class am_device_notification extends Structure {
		public Pointer unknown0;

		public static class ByReference extends am_device_notification implements Structure.ByReference {
		}
	}

	@Structure.FieldOrder({ "dev", "msg" })
	class am_device_notification_callback_info extends Structure {
		public am_device.ByReference dev;
		/** 1 connected, 2 or 3 disconnected */
		public int msg;
	}

	@Structure.FieldOrder({ "unknown0" })
	class am_recovery_device extends Structure {
		public Pointer unknown0;
	}

	@Structure.FieldOrder({ "key" })
	class CFDictionaryRef extends Structure {
		public Pointer key;

		public static class ByReference extends CFDictionaryRef implements Structure.ByReference {
		}
	}

	@Structure.FieldOrder({ "handle" })
	class afc_connection extends Structure {
		// handle is typed CFType so it can be passed directly to AMDeviceTransferApplication,
		// AMDeviceInstallApplication and AFCConnectionOpen.
		public CFType handle;

		public static class ByReference extends afc_connection implements Structure.ByReference {
		}
	}

	@Structure.FieldOrder({ "handle" })
	class afc_directory extends Structure {
		public Pointer handle;

		public static class ByReference extends afc_directory implements Structure.ByReference {
		}
	}

	@Structure.FieldOrder({ "paths" })
	class afc_directorys extends Structure {
		// The 1024-byte inline array fixes the structure's size at 1024 bytes.
		public byte[] paths = new byte[1024];

		public static class ByReference extends afc_directorys implements Structure.ByReference {
		}
	}

	@Structure.FieldOrder({ "_cnt" })
	class afc_file_ref extends Structure {
		// Serves as an out value: AFCFileRefOpen writes the opened reference into it, and
		// AFCFileRefRead uses it for its length argument.
		public long _cnt;

		public static class ByReference extends afc_file_ref implements Structure.ByReference {
		}
	}

	/**
	 * JNA keeps a callback only while Java holds a reference to it, so an object passed to native
	 * code must stay strongly reachable for as long as native code may call it.
	 */
	interface am_device_notification_callback extends Callback {
		void invoke(am_device_notification_callback_info info, Pointer arg);
	}

	interface am_restore_device_notification_callback extends Callback {
		void invoke(am_recovery_device rdev);
	}

	interface transfer_callback extends Callback {
		void invoke(CFDictionary info, int arg);
	}

	interface install_callback extends Callback {
		void invoke(CFDictionary info, int arg);
	}

	/**
	 * notification is an array so the library can write the subscription handle back into its
	 * first element.
	 */
	int AMDeviceNotificationSubscribe(am_device_notification_callback callback, int unused0, int unused1, int unused2,
			am_device_notification.ByReference[] notification);

	int AMDeviceConnect(am_device device);

	int AMDeviceIsPaired(am_device device);

	int AMDevicePair(am_device device);

	int AMDeviceValidatePairing(am_device device);

	int AMDeviceStartSession(am_device device);

	int AMDeviceDisconnect(am_device device);

	int AMDeviceGetInterfaceType(am_device device);

	/** A null domain reads the device's basic values. */
	Pointer AMDeviceCopyValue(am_device device, CFString domain, CFString key);

	/**
	 * The applications dictionary comes back in the key field; ApplicationInfo wraps that kind of
	 * pointer as a CFDictionary.
	 */
	int AMDeviceLookupApplications(am_device device, int options, CFDictionaryRef.ByReference applications);

	int AMDeviceStartService(am_device device, CFString serviceName, afc_connection.ByReference service, int unknown);

	int AMDeviceTransferApplication(CFType service, CFString path, int unknown, transfer_callback callback, int arg);

	int AMDeviceInstallApplication(CFType service, CFString path, CFDictionary options, install_callback callback, int arg);

	int AMDeviceUninstallApplication(CFType service, CFString bundleId, CFDictionary options, install_callback callback,
			int arg);

	/**
	 * The opened connection is written back into element 0 of the connection array.
	 */
	int AFCConnectionOpen(CFType handle, int ioTimeout, afc_connection.ByReference[] connection);

	/**
	 * C reads path as a string, so the byte array must end with a zero byte.
	 */
	int AFCDirectoryCreate(afc_connection connection, byte[] path);

	int AFCDirectoryOpen(afc_connection connection, byte[] path, afc_directory.ByReference[] dir);

	int AFCDirectoryRead(afc_connection connection, afc_directory.ByReference dir, afc_directorys.ByReference[] dirent);

	int AFCDirectoryClose(afc_connection connection, afc_directory.ByReference dir);

	int AFCRemovePath(afc_connection connection, byte[] path);

	int AFCFileRefOpen(afc_connection connection, byte[] path, long mode, afc_file_ref.ByReference ref);

	/**
	 * ref is passed by value as a long, the number AFCFileRefOpen wrote into afc_file_ref._cnt.
	 */
	int AFCFileRefRead(afc_connection connection, long ref, byte[] buf, afc_file_ref.ByReference len);

	int AFCFileRefWrite(afc_connection connection, long ref, byte[] buf, int len);

	int AFCFileRefClose(afc_connection connection, long ref);

	int AFCFileInfoOpen(afc_connection connection, byte[] path, CFDictionary[] info);

	int AFCKeyValueRead(CFDictionary dict, afc_directorys.ByReference[] key, afc_directorys.ByReference[] value);

	int AFCKeyValueClose(CFDictionary dict);
}

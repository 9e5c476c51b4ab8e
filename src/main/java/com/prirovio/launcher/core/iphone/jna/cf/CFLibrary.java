/*
 * Maps, through JNA, the CoreFoundation functions this code calls: creating strings and
 * dictionaries, reading type ids, and extracting values from strings, numbers, booleans, dates,
 * data and dictionaries. Objects are passed as raw Pointers, and CFType.toElement compares
 * CFGetTypeID against each per-type id to choose the reader.
 */
package com.prirovio.launcher.core.iphone.jna.cf;

import com.sun.jna.IntegerType;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

/**
 * Functions used from CoreFoundation.
 */
public interface CFLibrary extends Library {

	int kCFStringEncodingUTF8 = 0x08000100;

	/**
	 * Asks CFNumberGetValue for a signed 64-bit result, matching the LongByReference it writes
	 * into.
	 */
	int kCFNumberSInt64Type = 4;

	/**
	 * CFIndex and CFTypeID: integers as wide as a pointer.
	 */
	class CFIndex extends IntegerType {
		public CFIndex() {
			this(0);
		}

		public CFIndex(long value) {
			// Native.POINTER_SIZE makes the value 4 bytes on a 32-bit JVM and 8 on a 64-bit one,
			// matching the native pointer width.
			super(Native.POINTER_SIZE, value);
		}
	}

	CFString CFStringCreateWithCString(Pointer alloc, String cStr, int encoding);

	CFDictionary CFDictionaryCreate(Pointer alloc, Pointer[] keys, Pointer[] values, CFIndex numValues,
			Pointer keyCallBacks, Pointer valueCallBacks);

	CFIndex CFGetTypeID(Pointer cf);

	CFIndex CFStringGetTypeID();

	CFIndex CFNumberGetTypeID();

	CFIndex CFBooleanGetTypeID();

	CFIndex CFDateGetTypeID();

	CFIndex CFDataGetTypeID();

	CFIndex CFDictionaryGetTypeID();

	CFIndex CFStringGetLength(Pointer string);

	CFIndex CFStringGetMaximumSizeForEncoding(CFIndex length, int encoding);

	/**
	 * Returns the C Boolean as a byte; nonzero means the string was copied into the buffer.
	 */
	byte CFStringGetCString(Pointer string, byte[] buffer, CFIndex bufferSize, int encoding);

	byte CFNumberGetValue(Pointer number, CFIndex theType, LongByReference value);

	byte CFBooleanGetValue(Pointer value);

	/** Seconds since 2001-01-01T00:00:00Z. */
	double CFDateGetAbsoluteTime(Pointer date);

	CFIndex CFDataGetLength(Pointer data);

	Pointer CFDataGetBytePtr(Pointer data);

	CFIndex CFDictionaryGetCount(Pointer dict);

	void CFDictionaryGetKeysAndValues(Pointer dict, Pointer[] keys, Pointer[] values);
}

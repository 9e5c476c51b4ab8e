/*
 * Reads CoreFoundation objects into plist elements. toElement fetches the object's type id and
 * compares it with each known type id in turn, then reads strings, numbers, booleans, dates, data
 * and dictionaries with their own calls. Dictionaries recurse into their values, so nested
 * dictionaries become nested DictionaryElements.
 */
package com.prirovio.launcher.core.iphone.jna.cf;

import com.prirovio.launcher.core.iphone.jna.LibraryFinder;
import com.prirovio.launcher.core.iphone.util.plist.DictionaryElement;
import com.prirovio.launcher.core.iphone.util.plist.PElement;
import com.prirovio.launcher.core.iphone.util.plist.PElementType;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.ptr.LongByReference;

import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reference to a CoreFoundation object.
 */
public class CFType extends PointerType {

	/** 2001-01-01T00:00:00Z, where CFAbsoluteTime starts, in Unix seconds. */
	private static final long ABSOLUTE_TIME_EPOCH = 978307200L;

	/**
	 * Converts a CoreFoundation value to a plist element. Dates become ISO text and data Base64
	 * text; arrays and other types give null.
	 */
	public static PElement toElement(Pointer value) {
		CFLibrary cf = LibraryFinder.getCFLibrary();
		// Type ids are fetched from CoreFoundation on every call and compared as longs, because
		// CFIndex width depends on the platform.
		long type = cf.CFGetTypeID(value).longValue();
		if (type == cf.CFStringGetTypeID().longValue()) {
			return new PElement(PElementType.STRING, stringOf(value));
		}
		if (type == cf.CFNumberGetTypeID().longValue()) {
			LongByReference number = new LongByReference();
			// Every number is read as a signed 64-bit integer, whatever type it is stored as.
			cf.CFNumberGetValue(value, new CFLibrary.CFIndex(CFLibrary.kCFNumberSInt64Type), number);
			return new PElement(PElementType.INTEGER, number.getValue());
		}
		if (type == cf.CFBooleanGetTypeID().longValue()) {
			return new PElement(PElementType.BOOLEAN, cf.CFBooleanGetValue(value) != 0);
		}
		if (type == cf.CFDateGetTypeID().longValue()) {
			// For example, an absolute time of 86400.5 gives 86400500 ms, and adding that to
			// 978307200 s yields 2001-01-02T00:00:00.500Z; the cast drops anything below a
			// millisecond.
			long millis = (long) (cf.CFDateGetAbsoluteTime(value) * 1000);
			return new PElement(PElementType.DATE, Instant.ofEpochSecond(ABSOLUTE_TIME_EPOCH).plusMillis(millis).toString());
		}
		if (type == cf.CFDataGetTypeID().longValue()) {
			int length = cf.CFDataGetLength(value).intValue();
			// getByteArray copies length bytes out of native memory, so the Base64 text does not
			// depend on the CFData afterwards.
			return new PElement(PElementType.DATA, Base64.getEncoder().encodeToString(cf.CFDataGetBytePtr(value).getByteArray(0, length)));
		}
		if (type == cf.CFDictionaryGetTypeID().longValue()) {
			int count = cf.CFDictionaryGetCount(value).intValue();
			Pointer[] keys = new Pointer[count];
			Pointer[] values = new Pointer[count];
			cf.CFDictionaryGetKeysAndValues(value, keys, values);
			Map<String, PElement> map = new LinkedHashMap<String, PElement>();
			// Values that map to null, such as arrays, drop their whole entry; the LinkedHashMap
			// keeps the order CoreFoundation returned.
			for (int i = 0; i < count; i++) {
				PElement element = toElement(values[i]);
				if (element != null) {
					map.put(stringOf(keys[i]), element);
				}
			}
			return new DictionaryElement(map);
		}
		return null;
	}

	private static String stringOf(Pointer string) {
		CFLibrary cf = LibraryFinder.getCFLibrary();
		CFLibrary.CFIndex size = cf.CFStringGetMaximumSizeForEncoding(cf.CFStringGetLength(string), CFLibrary.kCFStringEncodingUTF8);
		// One extra byte leaves room for the terminating zero the C copy writes; Native.toString
		// stops at the first zero byte.
		byte[] buffer = new byte[size.intValue() + 1];
		cf.CFStringGetCString(string, buffer, new CFLibrary.CFIndex(buffer.length), CFLibrary.kCFStringEncodingUTF8);
		return Native.toString(buffer, "UTF-8");
	}
}

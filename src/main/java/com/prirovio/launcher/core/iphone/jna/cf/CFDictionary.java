/*
 * Wraps a CoreFoundation dictionary pointer. It can build a new dictionary from parallel key and
 * value arrays through CFLibrary, or read an existing one into a PList by walking it with
 * CFType.toElement.
 */
package com.prirovio.launcher.core.iphone.jna.cf;

import com.prirovio.launcher.core.iphone.jna.LibraryFinder;
import com.prirovio.launcher.core.iphone.util.plist.DictionaryElement;
import com.prirovio.launcher.core.iphone.util.plist.PList;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

/**
 * CoreFoundation dictionary.
 */
public class CFDictionary extends CFType {

	public CFDictionary() {
	}

	public CFDictionary(Pointer pointer) {
		setPointer(pointer);
	}

	/**
	 * Uses the CFType key and value callbacks. CFLibrary is bound to this process, so the
	 * callback tables are looked up there too.
	 */
	public static CFDictionary createCFDictionary(CFString[] keys, CFType[] values, int count) {
		// Only the first count entries of keys and values are read; arrays shorter than count
		// throw ArrayIndexOutOfBoundsException.
		Pointer[] keyPointers = new Pointer[count];
		Pointer[] valuePointers = new Pointer[count];
		for (int i = 0; i < count; i++) {
			keyPointers[i] = keys[i].getPointer();
			valuePointers[i] = values[i].getPointer();
		}
		NativeLibrary process = NativeLibrary.getProcess();
		return LibraryFinder.getCFLibrary().CFDictionaryCreate(null, keyPointers, valuePointers, new CFLibrary.CFIndex(count),
				process.getGlobalVariableAddress("kCFTypeDictionaryKeyCallBacks"),
				process.getGlobalVariableAddress("kCFTypeDictionaryValueCallBacks"));
	}

	public PList toPlist() {
		// toElement returns a DictionaryElement for a dictionary pointer, so the cast holds when
		// this wraps one; a null result passes through the cast as null.
		return new PList((DictionaryElement) toElement(getPointer()));
	}
}

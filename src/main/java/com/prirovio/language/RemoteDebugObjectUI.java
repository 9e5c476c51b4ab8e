/*
 * Pairs one device with its debuggable pages, grouped by string key, for return as a single
 * object.
 */
package com.prirovio.language;

import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;

import java.util.List;
import java.util.Map;

/**
 * A device and its debuggable pages, returned serialized with Gson
 */
public class RemoteDebugObjectUI {
	public Mobile mobile;
	public Map<String, List<RemoteDebugObject>> remoteDebugObjects;

	/**
	 * Keeps the given references as they are; the map is not copied.
	 */
	public RemoteDebugObjectUI(Mobile mobile, Map<String, List<RemoteDebugObject>> remoteDebugObjects) {
		this.mobile = mobile;
		this.remoteDebugObjects = remoteDebugObjects;
	}
}

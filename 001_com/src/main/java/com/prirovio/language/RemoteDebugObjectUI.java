package com.prirovio.language;

import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;

import java.util.List;
import java.util.Map;

/**
 * 设备及其可调试的页面，以 Gson 序列化返回
 */
public class RemoteDebugObjectUI {
	public Mobile mobile;
	public Map<String, List<RemoteDebugObject>> remoteDebugObjects;

	public RemoteDebugObjectUI(Mobile mobile, Map<String, List<RemoteDebugObject>> remoteDebugObjects) {
		this.mobile = mobile;
		this.remoteDebugObjects = remoteDebugObjects;
	}
}

package com.prirovio.launcher.core;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.internal.Mobile;

/**
 * 设备连接、断开与运行停止的监听。
 */
public interface IMobileListener {

	void connected(Mobile mobile);

	void disConnected(Mobile mobile);

	void stoped(Project project, Mobile mobile);
}

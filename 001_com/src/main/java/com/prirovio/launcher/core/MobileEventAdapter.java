package com.prirovio.launcher.core;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.internal.Mobile;

/**
 * IMobileListener的空实现，子类只覆盖关心的事件。
 */
public abstract class MobileEventAdapter implements IMobileListener {

	@Override
	public void connected(Mobile mobile) {
	}

	@Override
	public void disConnected(Mobile mobile) {
	}

	@Override
	public void stoped(Project project, Mobile mobile) {
	}
}

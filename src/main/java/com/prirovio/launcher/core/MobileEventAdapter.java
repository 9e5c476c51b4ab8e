package com.prirovio.launcher.core;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.internal.Mobile;

/**
 * Empty implementation of IMobileListener; subclasses override only the events they need.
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

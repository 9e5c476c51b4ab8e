package com.prirovio.launcher.core;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.internal.Mobile;

/**
 * Listens for device connects, disconnects and run stops.
 */
public interface IMobileListener {

	void connected(Mobile mobile);

	void disConnected(Mobile mobile);

	void stoped(Project project, Mobile mobile);
}

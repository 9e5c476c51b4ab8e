/*
 * Lets an object be handed an Eclipse progress monitor.
 */
package com.prirovio.launcher.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProgressMonitorAware {

	void setProgressMonitor(IProgressMonitor monitor);
}

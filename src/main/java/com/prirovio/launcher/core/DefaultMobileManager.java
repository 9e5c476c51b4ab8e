package com.prirovio.launcher.core;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.internal.Mobile;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Records the devices' run state, the selected device and the custom base, and notifies listeners
 * when a run stops. It also listens to the device listeners, forwarding device connects and
 * disconnects to each run session.
 */
public class DefaultMobileManager implements IMobileListener {

	public enum MobileStatus {
		RUNNING, STOPED
	}

	private static final DefaultMobileManager INSTANCE = new DefaultMobileManager();

	private static Mobile currentMobile = null;
	/** Whether to run with the custom base */
	private static boolean custom = false;
	private static File customPackageFile = null;

	private final Set<IMobileListener> listeners = new CopyOnWriteArraySet<IMobileListener>();

	public static DefaultMobileManager getInstance() {
		return INSTANCE;
	}

	public static Mobile getCurrentMobile() {
		return currentMobile;
	}

	public static void setCurrentMobile(Mobile mobile) {
		currentMobile = mobile;
	}

	public static boolean isCustom() {
		return custom;
	}

	public static void setCustom(boolean isCustom) {
		custom = isCustom;
	}

	public static File getCustomPackageFile() {
		return customPackageFile;
	}

	public static void setCustomPackageFile(String path) {
		customPackageFile = new File(path);
	}

	public void addMobileListener(IMobileListener listener) {
		listeners.add(listener);
	}

	public void removeMobileListener(IMobileListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void connected(Mobile mobile) {
		for (IMobileListener listener : listeners) {
			listener.connected(mobile);
		}
	}

	@Override
	public void disConnected(Mobile mobile) {
		for (IMobileListener listener : listeners) {
			listener.disConnected(mobile);
		}
	}

	public void running(Project project, Mobile mobile) {
		mobile.setProject(project);
		mobile.setStatus(MobileStatus.RUNNING);
	}

	/**
	 * May be called more than once: it is notified again when the console ends.
	 */
	@Override
	public void stoped(Project project, Mobile mobile) {
		if (mobile != null) {
			mobile.setStatus(MobileStatus.STOPED);
		}
		for (IMobileListener listener : listeners) {
			listener.stoped(project, mobile);
		}
	}
}

package com.prirovio.launcher.core;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.internal.Mobile;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 记录设备的运行状态、当前选中的设备与自定义基座，并把运行停止通知给监听者。
 * 它也是设备监听的监听者，把设备连接与断开转发给各运行会话。
 */
public class DefaultMobileManager implements IMobileListener {

	public enum MobileStatus {
		RUNNING, STOPED
	}

	private static final DefaultMobileManager INSTANCE = new DefaultMobileManager();

	private static Mobile currentMobile = null;
	/** 是否使用自定义基座运行 */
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
	 * 可重复调用：控制台结束时会再次通知。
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

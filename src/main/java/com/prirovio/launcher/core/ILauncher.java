/*
 * Declares the contract each platform's device runner implements: checking the driver, listing and
 * connecting devices, installing, pushing, starting, stopping and debugging the test app, syncing
 * or deleting resource files, and reading or clearing its log. Methods that talk to a device
 * declare OperateException, while listing devices, registering listeners and starting device
 * listening do not. Because fields in a Java interface are implicitly static and final, sourceMap
 * is one map shared by every implementation and every thread.
 */
package com.prirovio.launcher.core;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Common interface for running on devices on each platform (Android, iPhone, iOS simulator, WP).
 */
public interface ILauncher {

	/**
	 * Compiled source map contents, by map file name; written by the sync thread, read by the log
	 * thread.
	 */
	Map<String, String> sourceMap = new ConcurrentHashMap<String, String>();

	boolean checkDriver() throws OperateException;

	void connect(Mobile machine) throws OperateException;

	List<Mobile> getMachineList();

	boolean isAppExists(Apps app) throws OperateException;

	void installApplication(Apps app) throws OperateException;

	void deletePackage(Apps app) throws OperateException;

	void pushPackage(Apps app) throws OperateException;

	void startApplication(Apps app) throws OperateException;

	void stopApplication(Apps app) throws OperateException;

	void addLauncherListener(IMobileListener machineListener);

	Apps getTestApp(Project project);

	void listeningDeviceList();

	void pushResource(Apps app, String resourcePath, String resourceRefPath, String targetPath) throws OperateException;

	void sendRestartCmd(Apps app) throws OperateException;

	void getApplicationLog(Apps app) throws OperateException;

	void clearApplicationLog(Apps app) throws OperateException;

	void deleteResource(Apps app, String resourceRefPath, String targetPath) throws OperateException;

	void setNeedWarnCache(boolean isNeedWarnCache);

	/**
	 * Results are grouped under String keys, each mapping to a list of debuggable pages.
	 */
	Map<String, List<RemoteDebugObject>> getRemoteDebugUrls(Mobile mobile) throws OperateException;

	String testIp(List<String> ips) throws OperateException;

	void debugApplication(Apps app, String proxyip) throws OperateException;

	/**
	 * Takes a set of reference strings along with the target path, the same shape
	 * IDeviceLibrary.addWirteRefreshFile accepts.
	 */
	void wirteRefreshFile(Apps app, String targetPath, Set<String> refrences) throws OperateException;

	void pushResources(Apps app, String[] changeFiles) throws OperateException;
}

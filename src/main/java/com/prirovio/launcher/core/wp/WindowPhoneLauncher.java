/*
 * Implements ILauncher for a Windows Phone target, where the only state is the cache-warning flag
 * set through setNeedWarnCache and read back through isNeedWarnCache. Every other method returns
 * false or null or returns at once without doing anything. Callers therefore get no device list,
 * no application and no debug URLs from this class.
 */
package com.prirovio.launcher.core.wp;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.IMobileListener;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class WindowPhoneLauncher implements ILauncher {
	
	/**
	 * Holds whatever value was last passed to setNeedWarnCache and starts as false; nothing else
	 * in the class reads or changes it.
	 */
	private boolean isNeedWarnCache;

	@Override
	public boolean checkDriver() throws OperateException {
		// Always reports false, whatever the state of the machine.
		return false;
	}

	@Override
	public void connect(Mobile machine) throws OperateException {
	}

	@Override
	public List<Mobile> getMachineList() {
		// Yields null rather than an empty list, so a caller that iterates the result has to check
		// for null first.
		return null;
	}

	@Override
	public boolean isAppExists(Apps app) throws OperateException {
		return false;
	}

	@Override
	public void installApplication(Apps app) throws OperateException {
	}

	@Override
	public void deletePackage(Apps app) throws OperateException {
	}

	@Override
	public void pushPackage(Apps app) throws OperateException {
	}

	@Override
	public void startApplication(Apps app) throws OperateException {
	}

	@Override
	public void stopApplication(Apps app) throws OperateException {
	}

	@Override
	public void addLauncherListener(IMobileListener machineListener) {
	}

	@Override
	public Apps getTestApp(Project project) {
		// Yields null for any project, including a null one.
		return null;
	}

	@Override
	public void listeningDeviceList() {
	}
	
	@Override
	public void pushResource(Apps app, String file, String destPath, String destName)
			throws OperateException {
	}

	@Override
	public void sendRestartCmd(Apps app) throws OperateException {
	}

	@Override
	public void getApplicationLog(Apps app) throws OperateException {
	}

	@Override
	public void clearApplicationLog(Apps app) throws OperateException {
	}

	@Override
	public void deleteResource(Apps app, String destPath, String destName)
			throws OperateException {
	}
	
	public boolean isNeedWarnCache() {
		return isNeedWarnCache;
	}


	@Override
	public void setNeedWarnCache(boolean isNeedWarnCache){
		this.isNeedWarnCache = isNeedWarnCache;
	}


	@Override
	public Map<String, List<RemoteDebugObject>> getRemoteDebugUrls(
			Mobile mobile) throws OperateException {
		// Yields null rather than an empty map for any mobile.
		return null;
	}


	@Override
	public String testIp(List<String> verifyDebugServerUrls)
			throws OperateException {
		// Yields null for any list of URLs, so no address is ever chosen.
		return null;
	}


	@Override
	public void debugApplication(Apps app, String proxyip)
			throws OperateException {
	}


	@Override
	public void wirteRefreshFile(Apps app, String devCodePath,
			Set<String> keys) throws OperateException{
	}

	@Override
	public void pushResources(Apps targetApp, String[] nativeChangeFiles)
			throws OperateException {
	}
}

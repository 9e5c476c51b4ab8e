/*
 * The methods chain through AFCConnection values: a service or house_arrest service is started on
 * an IDevice, an AFC connection can be opened from such a service, and the transfer, install,
 * file, log and restart methods then take that connection. Device events, app lists and install
 * progress come back through handler callbacks instead of return values.
 */
package com.prirovio.launcher.core.iphone.jna.idevice;

import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.iphone.jna.idevice.win.AFCConnection;

import java.util.Set;

/**
 * iOS device operations: device listening, service and AFC connections, base installation, and
 * reading and writing files in the app's directory.
 */
public interface IDeviceLibrary {

	void addNotificationHandler(IDeviceNotificationHandler callback);

	void addLookupApplicationsNotificationHandler(IDevice device, ILookupApplicationsNotificationHandler callback);

	AFCConnection addStartServiceHandler(IDevice device, String serviceName);

	AFCConnection addOpenAFCConnectionHandler(AFCConnection afcService);

	AFCConnection addStartHouseArrestServiceHandler(IDevice device, String serviceName);

	/**
	 * Transfer and install take the same local package path and report progress text through
	 * IScheduleHandler; a failure surfaces as OperateException.
	 */
	void addAMDeviceTransferApplicationHandler(AFCConnection afcConnection, String localPath, IScheduleHandler iScheduleHandler)
			throws OperateException;

	void addAMDeviceInstallApplicationHandler(AFCConnection afcConnection, String localPath, IScheduleHandler iScheduleHandler)
			throws OperateException;

	void addAMDeviceUnInstallApplicationHandler(AFCConnection afcConnection, String bundleId, IScheduleHandler iScheduleHandler)
			throws OperateException;

	void addAFCFileWriteHandler(AFCConnection connection, String appid, String resourcePath, String targetPath,
			Set<String> refrences, Apps app) throws OperateException;

	void addAFCFileRefWriteHandler(AFCConnection afcConnection, String appid, String localPath, Apps app)
			throws OperateException;

	/**
	 * Log content is delivered to the handler as bytes or lines rather than returned.
	 */
	void addAFCFileReadHandler(AFCConnection afcConnection, String logFilePath, IApplicationLogHandler handler)
			throws OperateException;

	void addAFCRemovePathHandler(AFCConnection afcConnection, String filePath, String appid, Set<String> refrences,
			Apps app) throws OperateException;

	void addWirteRefreshFile(AFCConnection afcConnection, String targetPath, String filePath, Set<String> refrences,
			Apps app) throws OperateException;

	void sendRestartCmd(AFCConnection afcConnection, Apps app);

	/**
	 * Connecting declares OperateException, so a caller must handle a failed connect;
	 * handleDisconnect declares none.
	 */
	void handleConnect(IDevice device, boolean needCheck) throws OperateException;

	void handleDisconnect(IDevice device);
}

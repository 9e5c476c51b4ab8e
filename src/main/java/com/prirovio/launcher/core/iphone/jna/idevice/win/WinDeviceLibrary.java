/*
 * Drives mobile devices through a native device library loaded via JNA. It subscribes to connect
 * and disconnect notifications, connects and pairs each device, starts services, and transfers,
 * installs or uninstalls packages. It also mirrors local project files into the app's
 * Documents/Pandora/apps area over AFC connections. Sync calls flow from the public add*Handler
 * methods through createFileAndDir and createFile into syncFileToDevice and syncContentsToDevice,
 * which remove the old file, ensure its parent directories exist, then open, write and close.
 * After content changes, a marker file is written under the .debug directory: an XML refresh list,
 * a JSON update list, a restart command or a reset file. The devices map carries each device's
 * info plist from its connect notification to its disconnect notification.
 */
package com.prirovio.launcher.core.iphone.jna.idevice.win;

import com.google.gson.JsonArray;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.iphone.jna.LibraryFinder;
import com.prirovio.launcher.core.iphone.jna.cf.CFDictionary;
import com.prirovio.launcher.core.iphone.jna.cf.CFString;
import com.prirovio.launcher.core.iphone.jna.cf.CFType;
import com.prirovio.launcher.core.iphone.jna.idevice.IApplicationLogHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.IDevice;
import com.prirovio.launcher.core.iphone.jna.idevice.IDeviceLibrary;
import com.prirovio.launcher.core.iphone.jna.idevice.IDeviceNotificationHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.ILookupApplicationsNotificationHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.IScheduleHandler;
import com.prirovio.launcher.core.iphone.jna.md.LibraryInstance;
import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.prirovio.launcher.core.iphone.util.plist.DictionaryElement;
import com.prirovio.launcher.core.iphone.util.plist.PElementType;
import com.prirovio.launcher.core.iphone.util.plist.PList;
import com.sun.jna.Pointer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class WinDeviceLibrary implements IDeviceLibrary, MDLibrary.am_device_notification_callback {
	/**
	 * Used only for severe messages from the connect and disconnect paths; every other trace goes
	 * to stdout or stderr.
	 */
	protected Logger log = Logger.getLogger("WinDeviceLibrary");

	/**
	 * Assigned in addNotificationHandler before subscribing, so invoke always has a handler to
	 * forward device events to.
	 */
	protected IDeviceNotificationHandler handler;

	/**
	 * Keyed by the decimal string of the native device_id. invoke adds an entry when a connect
	 * succeeds and removes one on disconnect.
	 */
	protected Map<String, PList> devices = new HashMap<String, PList>();

	protected WinDfuDeviceConnectedCallback dfuConnect = new WinDfuDeviceConnectedCallback();

	protected WinRecoveryDeviceConnectedCallback recoveryConnect = new WinRecoveryDeviceConnectedCallback();

	protected WinDfuDeviceDisconnectedCallback dfuDisconnect = new WinDfuDeviceDisconnectedCallback();

	protected WinRecoveryDeviceDisconnectedCallback recoveryDisconnect = new WinRecoveryDeviceDisconnectedCallback();

	/**
	 * Shared by every instance and every native call in this class. It can be null if loading
	 * failed; addNotificationHandler retries the load once.
	 */
	private static  MDLibrary library = LibraryInstance.getMDLibrary();

	/**
	 * 100*1024*1024 = 104857600 bytes. getFileBytes returns null for any file reporting more than
	 * this.
	 */
	private  static int MAX_SIZE = 100*1024*1024;

	/**
	 * Retries the library load. If the library is still null, it returns without storing the
	 * callback or subscribing. Otherwise it stores the callback and subscribes with this object as
	 * the native callback, so invoke runs for each device event.
	 */
	@Override
	public void addNotificationHandler(IDeviceNotificationHandler callback) {
		if(library == null){
			library = LibraryInstance.getMDLibrary();
		}
		if (library == null){
			System.out.println("library is null!!!!!");
			return;
		}
		this.handler = callback;

		// A one-element out-array that receives the subscription handle. The handle is not kept
		// after the call.
		MDLibrary.am_device_notification.ByReference[] notif = new MDLibrary.am_device_notification.ByReference[1];
		notif[0] = new MDLibrary.am_device_notification.ByReference();
		library.AMDeviceNotificationSubscribe(this, 0, 0, 0, notif);
	}

	/**
	 * Works only for WinDevice instances; any other device returns silently. The callback runs
	 * only when the native lookup returns 0, and it receives the result dictionary wrapped in an
	 * ApplicationInfo. Any other code just prints and the callback is never called.
	 */
	@Override
	public void addLookupApplicationsNotificationHandler(IDevice device,ILookupApplicationsNotificationHandler callback) {
		if (!(device instanceof WinDevice)) {
			return;
		}
		WinDevice winDevice = (WinDevice) device;
		MDLibrary.am_device am_device = winDevice.getDev();
		MDLibrary.CFDictionaryRef.ByReference dict = new MDLibrary.CFDictionaryRef.ByReference();
		int code = library.AMDeviceLookupApplications(am_device, 0, dict);

		System.out.println("AMDeviceLookupApplications code========:" + code);

		if (code == 0) {
			ApplicationInfo appInfo = new ApplicationInfo(am_device,dict.key);
			callback.LookupApplicationsNotificationHandler(winDevice,appInfo.getApplicationInfo());
		}
	}

	/**
	 * Starts the named service on a WinDevice. On code 0 it returns a new AFCConnection that wraps
	 * the service handle; on any other code, or for a non-WinDevice, it returns null.
	 */
	@Override
	public AFCConnection addStartServiceHandler(IDevice device, String serviceName) {
		if (!(device instanceof WinDevice)) {
			return null;
		}
		WinDevice winDevice = (WinDevice)device;
		MDLibrary.am_device.ByReference am_device = winDevice.getDev();

		// The service name has to be a CFString because the native start call takes a CF type, not
		// a Java string.
		CFString service_name = CFString.buildString(serviceName);

		MDLibrary.afc_connection.ByReference afc_service = new MDLibrary.afc_connection.ByReference();
		int code = library.AMDeviceStartService(am_device, service_name, afc_service, 0);

		System.out.println("AMDeviceStartService code========:" + code);

		if (code == 0) {

			AFCConnection amdServiceConn = new AFCConnection();
			amdServiceConn.setAfc_connection(afc_service);

			return amdServiceConn;
		}
		return null;
	}

	/**
	 * Opens an AFC client over the handle of a service that was already started. It returns a new
	 * wrapper that differs from the service wrapper passed in. Null input or a nonzero open code
	 * yields null.
	 */
	@Override
	public AFCConnection addOpenAFCConnectionHandler(AFCConnection afc_service) {

		if (afc_service != null) {

			MDLibrary.afc_connection afc_connection = afc_service.getAfc_connection();
			// A one-element out-array; on success the native call fills slot 0 with the opened
			// connection.
			MDLibrary.afc_connection.ByReference[] afc_connections = new MDLibrary.afc_connection.ByReference[1];
			afc_connections[0] = new MDLibrary.afc_connection.ByReference();
			int code = library.AFCConnectionOpen(afc_connection.handle, 0, afc_connections);

			System.out.println("AFCConnectionOpen code========:" + code);

			if (code == 0) {
				AFCConnection conn = new AFCConnection();
				conn.setAfc_connection(afc_connections[0]);
				return conn;
			}
		}
		return null;

	}

	/**
	 * Uploads the package at localPath over a started service connection. A null connection, or
	 * one with a null inner connection, fails up front. Any nonzero native code becomes an
	 * OperateException whose message carries the code and the local path;
	 * iScheduleHandler.isDelete() only chooses which of the two message texts is used.
	 */
	@Override
	public void addAMDeviceTransferApplicationHandler(AFCConnection afcConnection, String localPath, IScheduleHandler iScheduleHandler)
            throws OperateException {

		if (afcConnection == null || afcConnection.getAfc_connection() == null) {
			throw new OperateException(Messages.WinDeviceLibrary_Start_Service_Failed, true);
		}

		CFString path = CFString.buildString(localPath);

		// Transfer
		TransferCallback transfer_callback = new TransferCallback(iScheduleHandler);

		// TransferCallback forwards progress to iScheduleHandler while this call runs. The
		// callback is held in a local variable so it stays reachable for the duration of the call.
		int code = library.AMDeviceTransferApplication(afcConnection.getAfc_connection().handle, path, 0, transfer_callback, 0);
		System.out.println("AMDeviceTransferApplication code========:" + code);
		if (code != 0) {
			if (iScheduleHandler.isDelete()) {
				throw new OperateException(Messages.WinDeviceLibrary_Upload_Package_Failed + code + "，由于HBuilder基座App升级，所以请重新手动安装" + localPath
						+ "到手机上（可使用iTools安装），并重新运行真机调试。",
						true);
			}

			throw new OperateException(Messages.WinDeviceLibrary_Upload_Package_Failed + code + "，请手动安装" + localPath + "到手机上（可使用iTools安装），并重新运行真机调试。",
					true);
		}

	}

	/**
	 * Installs the uploaded package. afcConnection must be non-null because getAfc_connection is
	 * called without a check. Install options are a one-entry dictionary, PackageType=Developer.
	 * Failure handling matches the transfer method: any nonzero code throws, and isDelete() picks
	 * the message text.
	 */
	@Override
	public void addAMDeviceInstallApplicationHandler(AFCConnection afcConnection, String localPath, IScheduleHandler iScheduleHandler)
            throws OperateException {

		MDLibrary.afc_connection install_service = afcConnection.getAfc_connection();

		CFString key = CFString.buildString("PackageType");
		CFString[] keys = { key };

		CFType value = CFString.buildString("Developer");
		CFType[] values = { value };

		// The count of 1 matches the length of the keys and values arrays built just above.
		CFDictionary options = CFDictionary.createCFDictionary(keys, values, 1);

		CFString path = CFString.buildString(localPath);

		InstallCallback install_callback = new InstallCallback(iScheduleHandler);
		int code = library.AMDeviceInstallApplication(install_service.handle, path, options, install_callback, 0);
		System.out.println("AMDeviceInstallApplication code========:" + code);
		if (code != 0) {
			if (iScheduleHandler.isDelete()) {
				throw new OperateException(Messages.WinDeviceLibrary_Install_failed + code + "，由于HBuilder基座App升级，所以请重新手动安装" + localPath
						+ "到手机上（可使用iTools安装），并重新运行真机调试。",
						true);
			}

			throw new OperateException(Messages.WinDeviceLibrary_Install_failed + code + "，请手动安装" + localPath
					+ "到手机上（可使用iTools安装），并重新运行真机调试。", true);
		}

	}

	/**
	 * Sends the same PackageType=Developer options and passes localPath as a CFString. A nonzero
	 * code throws with the install-failed message followed by the code only; isDelete() is not
	 * consulted.
	 */
	@Override
	public void addAMDeviceUnInstallApplicationHandler(AFCConnection afcConnection, String localPath, IScheduleHandler iScheduleHandler)
            throws OperateException {

		MDLibrary.afc_connection install_service = afcConnection.getAfc_connection();

		CFString key = CFString.buildString("PackageType");
		CFString[] keys = { key };

		CFType value = CFString.buildString("Developer");
		CFType[] values = { value };
		CFDictionary options = CFDictionary.createCFDictionary(keys, values, 1);
		CFString path = CFString.buildString(localPath);
		InstallCallback install_callback = new InstallCallback(iScheduleHandler);
		int code = library.AMDeviceUninstallApplication(install_service.handle, path, options, install_callback, 0);
		System.out.println("AMDeviceUninstallApplication code========:" + code);
		if (code != 0) {
			throw new OperateException(Messages.WinDeviceLibrary_Install_failed + code, true);
		}
	}

		/**
		 * Renders a plist value as text according to its element type. INTEGER goes through
		 * Long.toString, so PercentComplete 40 becomes "40"; BOOLEAN becomes "true" or "false".
		 * DICTIONARY and any unlisted type leave the initial "". The key must be present, because
		 * get(key).getType() runs unguarded.
		 */
		private String getValue(DictionaryElement dictionaryElement,String key){
		String value="";
		PElementType type = dictionaryElement.get(key).getType();

		switch (type) {
			case STRING:
				value=dictionaryElement.get(key).asString();
				break;

			case INTEGER:
				value=Long.toString(dictionaryElement.get(key).asLong());
				break;

			case DATE:
				value=dictionaryElement.get(key).asDate();
				break;

			case BOOLEAN:
				value=Boolean.toString(dictionaryElement.get(key).asBoolean());
				break;

			case DATA:
				value=dictionaryElement.get(key).asData();
				break;

			case DICTIONARY:
				dictionaryElement.get(key).asDict();
				break;

			default:
				break;
		}
		return value;

	}

	/**
	 * Passes the text through a UTF-8 encode/decode round trip, then URL-encodes it; for example
	 * "a b/c" becomes "a+b%2Fc". If the encoding were unsupported, the result would stay "".
	 */
	public static String getUTF8XMLString(String content) {

		StringBuffer sb = new StringBuffer();
		sb.append(content);
		String contentString = "";
		String contentUTF8 = "";
		try {
			contentString = new String(sb.toString().getBytes("UTF-8"), "UTF-8");
			contentUTF8 = URLEncoder.encode(contentString,"UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return contentUTF8;
	}

	/**
	 * Pushes one local file to the device. It returns silently when the connection is null or the
	 * local file is missing. The device base directory depends on the project flags, and
	 * createFile runs with needFresh=true, so a refresh or update marker follows each write.
	 */
	@Override
	public void addAFCFileWriteHandler(AFCConnection connection,String appid,  String resourcePath, String targetPath,Set<String> refrences,Apps app)
			throws OperateException {
		if (connection != null) {

			final File file = new File(resourcePath);
			if (!file.exists()) {

				return;
			}

			MDLibrary.afc_connection.ByReference afc_c = connection.getAfc_connection();
			String libraryPath;
			if(app.isNeedSendFlush() && app.getProject().isUniAppVue()) {
				// 由于实时同步到服务端的编译文件都输送到了  应用目录/Documents/Pandora/apps/.debug/www/  下面，所以变量前面加上目录路径
				libraryPath = getDebugDir() + "www/";
				// For NVue debug files the target sits directly under the debug directory rather
				// than under its www/ subdirectory.
				if (app.isNVueDebugFile(targetPath)) {
					libraryPath = getDebugDir();
				}
			} else {
				libraryPath = getWWWDir(appid);
			}

			// Normalizes backslashes and drops one leading slash, because every base path already
			// ends in "/". Example: "\pages\index.js" becomes "pages/index.js", so the device path
			// is "/Documents/Pandora/apps/<appid>/www/pages/index.js".
			targetPath = targetPath.replace("\\","/");
			if (targetPath.startsWith("/")) {
				targetPath = targetPath.substring(1);

			}
			createFile(afc_c,libraryPath,file,targetPath,true,refrences,app);
		}

	}

	/**
	 * Runs a full project sync. In order, it ensures the base directory and the debug directories
	 * exist, copies the whole local tree recursively, then writes one marker: an update JSON or a
	 * refresh XML when flushing, or the reset file otherwise. Directories are created parent
	 * first, because each createPath call handles only one level.
	 */
	@Override
	public void addAFCFileRefWriteHandler(final AFCConnection afc_connection,final String appid,String localPath,final Apps app)
			throws OperateException {
		if (afc_connection != null) {

			MDLibrary.afc_connection.ByReference afc_c = afc_connection.getAfc_connection();

			String libraryPath;
			if(app.isNeedSendFlush() && app.getProject().isUniAppVue()) {
				// 由于实时同步到服务端的编译文件都输送到了  应用目录/Documents/Pandora/apps/.debug/www/  下面，所以变量前面加上目录路径
				libraryPath = getDebugDir() + "www/";
			} else {
				libraryPath = getWWWDir(appid);
			}

			System.err.println("device dir:" + libraryPath);
			// Native AFC calls take C strings, so every path is encoded as UTF-8 and then given a
			// terminating zero.
			byte[] filePByte = libraryPath.getBytes(Charset.forName("utf-8"));
			byte[] fpathByte =copyToByte(filePByte);

			// A successful open proves the directory exists, and the handle is closed at once to
			// release it. Any open failure, not only code 8, leads to a create attempt whose
			// result is only printed.
			MDLibrary.afc_directory.ByReference afcd = readDirectoryRef(afc_c, fpathByte);
			if (afcd == null) {
				// 创建手机端APP目录
				int code = library.AFCDirectoryCreate(afc_c, fpathByte);
				System.out.println("AFCDirectoryCreate code========:" + code);
			} else {
				library.AFCDirectoryClose(afc_c, afcd);
			}

			// {appfather}/Documents/Pandora/apps/.debug 创建
			String debugPath = getDebugDir();
			createPath(afc_c, debugPath);

			// {appfather}/Documents/Pandora/apps/.debug/.debug 创建
			createPath(afc_c, debugPath + ".debug/");

			if (app.getProject().isUniAppVue()) {
				// {appfather}/Documents/Pandora/apps/.debug/www 创建
				createPath(afc_c, debugPath + "www/");
				// {appfather}/Documents/Pandora/apps/.debug/update 创建
				createPath(afc_c, debugPath + "update/");
			} else {
				// appfather/Documents/Pandora/apps/{appid}/www/.debug创建
				debugPath = libraryPath + ".debug/";
				createPath(afc_c, debugPath);
			}
			File file = new File(localPath);
			// The absolute local path serves both as the prefix stripped from each child path and
			// as the project root passed to isSpecName filtering.
			createFileAndDir(file.getAbsolutePath(),afc_c, libraryPath, file, file,app);

			if (app.isNeedSendFlush()) {

				String [] files = app.getProject().getCompileFiles();
				if (files != null && files.length > 0) { // 增量文件不为空
					// Compile file names go into a set, so duplicate names collapse into one
					// marker entry.
					Set<String> sets = new HashSet<>();
					for (String f : files) {
						sets.add(f);
					}

					if (app.getProject().isUniAppVue()) {
						// For these projects only the JSON update file is written, and the method
						// returns before the XML refresh file can be written.
						wirteUniappUpdateFile(afc_c, "/", null, sets,app);
						return;
					}

					wirteRefreshFile(afc_c,null,libraryPath, sets,app);

				} else { // 增量文件为空的情况，也需要判断是否为uniapp工程，是则写入刷新文件全零
					if (app.getProject().isUniAppVue()) {
						// With no compiled files the update JSON still gets written; its array is
						// ["/"], because targetPath "/" is used when refrences is null.
						wirteUniappUpdateFile(afc_c, "/", null, null,app);
					}
				}

			}else {
				// Without a pending flush, the reset file holding the appid is written instead of
				// a refresh list.
				wirteReSetFile(afc_c,app);
			}
		}


	}

	/**
	 * Ensures one device directory by first trying to open it. A failed create is only printed and
	 * never propagated. Callers create a parent before its child.
	 */
	private void createPath(MDLibrary.afc_connection.ByReference afc_c, String debugPath) {
		byte[] filePByte = debugPath.getBytes(Charset.forName("utf-8"));
		byte[] fpathByte =copyToByte(filePByte);
		MDLibrary.afc_directory.ByReference afcd = readDirectoryRef(afc_c, fpathByte);
		if (afcd == null) {
			// 创建手机端目录
			int code = library.AFCDirectoryCreate(afc_c, fpathByte);
			System.out.println("AFCDirectoryCreate code========:" + code);
		} else {
			library.AFCDirectoryClose(afc_c, afcd);
		}
	}

	/**
	 * Walks the children of file depth-first. Files go to createFile with no marker;
	 * subdirectories are created on the device and then recursed into. Children that do not exist,
	 * or that isSpecName flags against the project root, are skipped. If file is not a directory,
	 * nothing happens.
	 */
	private void createFileAndDir(String localPath,MDLibrary.afc_connection.ByReference afc_c, String libraryPath, File file,File project
			,Apps app) {

		System.err.println("source dir:" + localPath);
		String dirPath = "";
		if (file.isDirectory()) {
			File[] ff = file.listFiles();
			for (File f : ff) {
				// 文件不存在，不处理
				if (!f.exists()) {
					continue;
				}
				if (HMobileDeviceLauncher.isSpecName(project, f, true)) {
					continue;
				}
				if (f.isFile()) {
					// 文件
					createFile(localPath,afc_c, libraryPath, f,app);

				} else {
					String path = f.getPath();
					// Builds the device-relative path. With localPath "C:\proj" and child
					// "C:\proj\pages\sub", the result "\pages\sub" becomes "pages/sub", giving
					// libraryPath + "pages/sub/".
					path = path.replace(localPath, "");
					path = path.replace("\\", "/");

					if (path.startsWith("/")) {
						path = path.substring(1);
					}
					dirPath = libraryPath + path + "/";

					byte[] filePByte = dirPath.getBytes(Charset.forName("utf-8"));
					byte[] fpathByte = copyToByte(filePByte);
					MDLibrary.afc_directory.ByReference afcd = readDirectoryRef(afc_c, fpathByte);
					if (afcd == null) {
						// 创建手机端目录
						int code = library.AFCDirectoryCreate(afc_c, fpathByte);
						System.out.println("AFCDirectoryCreate code========:" + code);
					} else {
						library.AFCDirectoryClose(afc_c, afcd);
					}

					// Recursion passes the same localPath and project, so relative paths at every
					// depth are measured from the project root.
					createFileAndDir(localPath, afc_c, libraryPath, f,project,app);
				}
			}
		}
	}

	/**
	 * Maps a local file under localPath to its device-relative path the same way directories are
	 * mapped, then syncs it with needFresh=false so no marker is written per file.
	 */
	private void createFile(String localPath,MDLibrary.afc_connection.ByReference afc_c, String libraryPath, File f,Apps app) {
		if (f.getName().equals(".") || f.getName().equals("..")) {
			return;
		}
		// 获取文件名称，去除程序目录 得到相对路径
		String path = f.getPath();
		path = path.replace(localPath, "");
		path = path.replace("\\", "/");
		if (path.startsWith("/")) {
			// The "/" pattern has no regex metacharacters, so replaceFirst removes exactly one
			// leading slash.
			path = path.replaceFirst("/", "");
		}

		createFile(afc_c, libraryPath, f, path,false,null,app);

	}



	/**
	 * 确保指定文件所在的目录存在。重要说明：在iOS设备上，如果目录不存在，是不允许创建文件的。
	 * 
	 * @param afc_c
	 * @param path
	 *            适用于iOS平台的文件系统目录风格。相对路径，相对于 /Documents/Pandora/apps/ 起始路径。
	 * @return 如果文件目录存在返回为 true，否则为 false。
	 */
	private boolean ensureFileDirExists(MDLibrary.afc_connection.ByReference afc_c, String path) {
		// 1. 分解文件路径
		String dir = "";
		// The prefix is stripped so that only directories below the apps root are checked one by
		// one.
		String appFatherPath = "/Documents/Pandora/apps/";
		if (path.startsWith(appFatherPath)) {
			path = path.substring(appFatherPath.length());
		}
		// The last segment is the file name and the loop stops before it. Example:
		// "/Documents/Pandora/apps/x/www/a/b.js" gives segments x, www, a, b.js, so x/, x/www/ and
		// x/www/a/ are each opened or created in turn.
		String[] paths = path.split("/");

		for (int i = 0; i < paths.length - 1; i++) {
			dir += paths[i] + "/";
			if (StringUtil.isNotBlank(dir)) {
				path = appFatherPath + dir;// 全路径
				byte[] filePByte = path.getBytes(Charset.forName("UTF-8"));
				byte[] fpathByte = copyToByte(filePByte);

				MDLibrary.afc_directory.ByReference afcd = readDirectoryRef(afc_c, fpathByte);
				if (afcd == null) {
					// 创建手机端APP目录
					int code = library.AFCDirectoryCreate(afc_c, fpathByte);
					// The first failed create ends the walk with false, and deeper directories are
					// not tried.
					if (code != 0) {
						System.err.println("AFCDirectoryCreate code========:" + code);
						return false;
					}
				} else {
					library.AFCDirectoryClose(afc_c, afcd);
				}

			}
		}

		return true;
	}

	/**
	 * Writes a byte array to destPath in five steps: remove, ensure directories, open, write,
	 * close. Every failure is only printed. An open failure returns before writing, while a write
	 * failure still closes the handle.
	 */
	private void syncContentsToDevice(final MDLibrary.afc_connection.ByReference afc_c, final byte[] contents, final String destPath) {
		byte[] filePByte = destPath.getBytes(Charset.forName("utf-8"));
		byte[] fpathByte = copyToByte(filePByte);

		// 1、先删除已经存在的文件
		int code = library.AFCRemovePath(afc_c, fpathByte);
		// Other removal failures are only printed, and the write still proceeds.
		if (code != 0 && code != 8) {
			System.err.println("AFCRemovePath code========:" + code);
		} else {
			// 如果没有这个文件，可能会返回code=8
			System.out.println("删除文件成功或文件不存在，返回");
		}

		// 2、确保文件所在目录存在
		if (!ensureFileDirExists(afc_c, destPath)) {
			// The open is still attempted even when directory creation failed.
			System.err.println("文件所在目录不存在，创建文件会失败。");
		}

		// 3、创建文件
		MDLibrary.afc_file_ref.ByReference afc_file_ref = new MDLibrary.afc_file_ref.ByReference();
		long mode = 0x3L; // 模式参考：Linux系统中open函数的定义
		// The opened file handle comes back in afc_file_ref._cnt, and the write and close below
		// both use it.
		code = library.AFCFileRefOpen(afc_c, fpathByte, mode, afc_file_ref);
		if (code != 0) {
			System.err.println("AFCFileRefOpen code========:" + code);
			return;
		}

		// 4、保存数据到文件
		code = library.AFCFileRefWrite(afc_c, afc_file_ref._cnt, contents, contents.length);
		if (code != 0) {
			System.err.println("AFCFileRefWrite code========:" + code);
		}

		// 5、关闭文件
		code = library.AFCFileRefClose(afc_c, afc_file_ref._cnt);
		if (code != 0) {
			System.err.println("AFCFileRefClose code========:" + code);
		}
	}
	
	/**
	 * getFileBytes returns null for files that are unreadable, larger than MAX_SIZE or empty.
	 * Because removal happens later, inside syncContentsToDevice, none of these cases changes an
	 * existing device copy.
	 */
	private void syncFileToDevice(final MDLibrary.afc_connection.ByReference afc_c, final File source, String destPath) {
		// 1、获取文件对应的字节数组
		byte[] fileByte = getFileBytes(source);

		if (fileByte == null) {
			return;
		}
		syncContentsToDevice(afc_c, fileByte, destPath);
	}

	/**
	 * The device path is libraryPath + path. When needFresh is true, a marker names path as the
	 * changed item whenever refrences is null or empty.
	 */
	private void createFile(final MDLibrary.afc_connection.ByReference afc_c, final String libraryPath, final File f, String path,boolean needFresh, Set<String> refrences,Apps app) {
		String dirPath = libraryPath + path;
		syncFileToDevice(afc_c, f, dirPath);
		if (needFresh) {
			if (app.getProject().isUniAppVue()) {
				wirteUniappUpdateFile(afc_c,path,libraryPath,refrences,app);
			} else {
				wirteRefreshFile(afc_c,path,libraryPath,refrences,app);
			}
		}
	}

	/**
	 * Reads a whole device file and passes it to the handler. The size comes from the file-info
	 * dictionary's st_size entry. The buffer length is that size plus one; for example, st_size
	 * "120" gives 121 bytes. A missing size or a failed open returns without calling the handler.
	 * Every Throwable is caught and printed, including a NumberFormatException from a size that
	 * does not fit in an int.
	 */
	@Override
	public void addAFCFileReadHandler(AFCConnection afc_connection, String logFilePath, IApplicationLogHandler handler)
			throws OperateException {
		try {
			MDLibrary.afc_connection.ByReference afc_c = afc_connection.getAfc_connection();

			byte[] filePByte = logFilePath.getBytes(Charset.forName("utf-8"));
			byte[] fpathByte = copyToByte(filePByte);

			// 1 打开日志文件
			MDLibrary.afc_file_ref.ByReference afc_file_ref = new MDLibrary.afc_file_ref.ByReference();

			long mode = 2L; //模式参考：Linux系统中open函数的定义

			// 2 读取日志文件
			int code = 0;
			int length = 0;
			CFDictionary cfDictionarys []=new CFDictionary[1];
			cfDictionarys[0] = new CFDictionary();
			// The file-info dictionary arrives in slot 0 of the one-element array.
			code = library.AFCFileInfoOpen(afc_c, fpathByte, cfDictionarys);

			if (cfDictionarys!=null && cfDictionarys[0]!=null) {
				CFDictionary cfDictionary = cfDictionarys[0];
				MDLibrary.afc_directorys.ByReference[] afc_directorys1 = new MDLibrary.afc_directorys.ByReference[1];
				afc_directorys1[0] = new MDLibrary.afc_directorys.ByReference();
				MDLibrary.afc_directorys.ByReference[] keys = new MDLibrary.afc_directorys.ByReference[1];
				keys[0] = new MDLibrary.afc_directorys.ByReference();
				// The first key/value pair is read before the loop. Each iteration then examines
				// the current pair and reads the next one.
				code = library.AFCKeyValueRead(cfDictionary, keys, afc_directorys1);

				boolean isGeted = false;
				while (!isGeted) {
					if (keys != null && keys.length > 0) {
						MDLibrary.afc_directorys k = keys[0];
						if (k == null) {
							break;
						}

						// A null or blank key ends the walk, which happens when st_size never
						// appears.
						String key = trimBytesToString(k.paths);
						if (StringUtil.isBlank(key)) {
							break;
						}
						if (key != null && key.equals("st_size")) {
							isGeted = true;
						}
					}

					if (afc_directorys1 != null && afc_directorys1.length > 0) {
						MDLibrary.afc_directorys values = afc_directorys1[0];
						if (values != null) {
							String value = trimBytesToString(values.paths);
							if (isGeted) {
								// The size is parsed in the same iteration that finds the key, and
								// the loop ends after the following read.
								length = Integer.parseInt(value) + 1;
							}
						}

					}
					code = library.AFCKeyValueRead(cfDictionary, keys, afc_directorys1);
				}

				// The key/value enumeration is closed whether or not st_size was found.
				library.AFCKeyValueClose(cfDictionary);

			}

			if (length < 1) {
				return;
			}
			code = library.AFCFileRefOpen(afc_c, fpathByte, mode, afc_file_ref);
			if (code != 0) {
				return;
			}

			byte[] logContentBytes = new byte[length];
			MDLibrary.afc_file_ref.ByReference afc_file_length_ref = new MDLibrary.afc_file_ref.ByReference();
			// The length reference carries the buffer size into the read call.
			afc_file_length_ref._cnt = length;
			code = library.AFCFileRefRead(afc_c, afc_file_ref._cnt,logContentBytes, afc_file_length_ref);
			code = library.AFCFileRefClose(afc_c, afc_file_ref._cnt);
			// The read result code is ignored. trimBytes cuts at the first zero byte, so the
			// handler gets at most the bytes before it.
			handler.readBytes(trimBytes(logContentBytes));
		}catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes an XML root with cmd="restart" to the debug directory's .debug/.debug. For some
	 * projects the refresh marker uses the same path, and each write replaces the other.
	 */
	@Override
	public void sendRestartCmd(AFCConnection afc_connection,Apps app)
	{
		if (afc_connection == null) {
			return;
		}
		System.out.println("************写重启文件************");

		MDLibrary.afc_connection.ByReference afc_c = afc_connection.getAfc_connection();

		String filePath = getDebugDir();

		String fileName = filePath + ".debug/.debug";

		StringBuffer content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

		content.append("<root cmd=\"restart\">\n");
		content.append("</root>");

		// 写xml文件
		byte[] contents = content.toString().getBytes(Charset.forName("utf-8"));
		syncContentsToDevice(afc_c, contents, fileName);
	}


	/**
	 * When filePath is blank, a default is chosen first: the debug directory when isUniAppVue() is
	 * true, otherwise the app's www directory. The work is then done by the private writer.
	 */
	@Override
	public void addWirteRefreshFile(AFCConnection afc_connection,String targetPath, String filePath,Set<String> refrences,Apps app) throws OperateException {
		if (afc_connection == null) {
			return;
		}
		System.out.println("************写刷新文件************");

		MDLibrary.afc_connection.ByReference afc_c = afc_connection.getAfc_connection();
		if (StringUtil.isBlank(filePath)) {
			if (app.getProject().isUniAppVue()) {
				filePath = getDebugDir();
			} else {
				filePath = getWWWDir(app.getAppid());
			}
		}

		wirteRefreshFile(afc_c,targetPath,filePath,refrences,app);
	}

	/**
	 * Builds the XML refresh marker. When isUniAppVue() is true it always goes to the debug
	 * directory's .debug/.debug; otherwise it goes to filePath + ".debug/.debug". Each reference
	 * becomes one escaped item with its leading slash dropped; for example, {"/pages/a.js"} yields
	 * <item path="pages/a.js"/>. With no references, a single item names targetPath.
	 */
	private void wirteRefreshFile(final MDLibrary.afc_connection.ByReference afc_c,String targetPath, String filePath,Set<String> refrences,Apps app) {
		System.out.println("************写刷新文件************");
		String fileName;
		if (app.getProject().isUniAppVue()) {
			fileName = getDebugDir() + ".debug/.debug";
		} else {
			fileName = filePath + ".debug/.debug";
		}
		StringBuffer content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

		content.append("<root>\n");
		if (refrences != null && !refrences.isEmpty()) {


			// Items follow the set's own iteration order, which a HashSet does not fix.
			for (String refrence : refrences) {
				if (refrence.startsWith("/")) {
					refrence = refrence.substring(1);
				}
				content.append("\t<item path=\"" + escapeXmlAttr(refrence) + "\"/>\n");
			}
		} else {
			content.append("\t<item path=\"" + escapeXmlAttr(targetPath) + "\"/>\n");
		}
		content.append("</root>");

		// 写xml文件
		byte[] contents = content.toString().getBytes(Charset.forName("utf-8"));
		syncContentsToDevice(afc_c, contents, fileName);
	}

	// 转义XML属性值中的特殊字符
	public static String escapeXmlAttr(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added afterwards are not escaped twice.
		// For example, a"b&c becomes a&quot;b&amp;c. Single quotes are left as they are, which is
		// enough inside the double-quoted attributes built here.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}


	/**
	 * Does nothing unless isUniAppVue() is true. Each call writes a new JSON array into the debug
	 * update/ directory under a name of appid plus current milliseconds, such as "app1" + 1700
	 * giving "app11700.json". Calls in the same millisecond reuse one name, and the later write
	 * replaces the earlier. References lose one leading slash; with no references, the array holds
	 * only targetPath.
	 */
	private void wirteUniappUpdateFile(final MDLibrary.afc_connection.ByReference afc_c,String targetPath, String filePath,Set<String> refrences,Apps app) {
		System.out.println("************写刷新文件************");
		if (!app.getProject().isUniAppVue()) {
			return;
		}

		String fileName = getDebugDir() + "update/" + app.getAppid() + System.currentTimeMillis() + ".json";

		StringBuffer content = new StringBuffer();


		JsonArray array = new JsonArray();

		if (refrences != null && !refrences.isEmpty()) {
			for (String refrence : refrences) {
				if (refrence.startsWith("/")) {
					refrence = refrence.substring(1);
				}
				array.add(refrence);
			}
		} else {
			array.add(targetPath);
		}

		content.append(array.toString());

		// 写json文件
		byte[] contents = content.toString().getBytes(Charset.forName("utf-8"));
		syncContentsToDevice(afc_c, contents, fileName);
	}

	/**
	 * Writes the appid as UTF-8 text to the debug directory's .reset file, replacing any earlier
	 * copy.
	 */
	private void wirteReSetFile(final MDLibrary.afc_connection.ByReference afc_c,Apps app) {
		System.out.println("************写第一次运行文件************");

		String fileName = getDebugDir() + ".reset";


		String content = app.getAppid();
		
		byte[] contents = content.toString().getBytes(Charset.forName("utf-8"));


		syncContentsToDevice(afc_c, contents, fileName);



	}

	/**
	 * Returns a copy that is one byte longer, with a zero in the final slot. For example, the 3
	 * bytes of "abc" become 4 bytes.
	 */
	private byte[] copyToByte(byte[] filePByte) {
		// c语言并不是java语言，是没有字符串的结尾的
		byte[] b=new byte[filePByte.length+1];
		System.arraycopy(filePByte, 0, b, 0, filePByte.length);
		b[filePByte.length]=0;
		return b;
	}

	/**
	 * 获取指定文件对应的字节数组
	 * 
	 * @param file
	 * @return 对应的字节数组。无法获取返回null。
	 */
	public static byte[] getFileBytes(File file) {
		byte[] buffer = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			fis = new FileInputStream(file);
			// The value from available() is used as the file size.
			int size = fis.available();

			// 如果文件大小过大，是可能出现溢出的。
			if (size > MAX_SIZE) {
				System.out.println("文件大小超过100M，同步失败！");
				return buffer;
			}
			bos = new ByteArrayOutputStream(size);
			// A zero-size file skips the read loop entirely, so buffer stays null and the caller
			// treats the file as unreadable.
			byte[] b = new byte[size];
			int n;
			if (b.length > 0) {
				while ((n = fis.read(b)) != -1) {
					bos.write(b, 0, n);
				}
				buffer = bos.toByteArray();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer;
	}

	/**
	 * Casts device without checking, so the caller must pass a WinDevice or a ClassCastException
	 * is thrown. It calls the helper library's Win32 or MAC start function, chosen by
	 * PlatformUtil.isWindows. A non-null result becomes the service handle. Otherwise code stays
	 * -1, the code is printed, and null is returned.
	 */
	@Override
	public AFCConnection addStartHouseArrestServiceHandler(IDevice device, String serviceName) {

		WinDevice win = (WinDevice) device;

		AFCConnection afcConnection = null;
		MDLibrary.afc_connection.ByReference afc_service = new MDLibrary.afc_connection.ByReference();

		CFString service_name = CFString.buildString(serviceName);
		MDLibrary.am_device.ByReference re = win.getDev();
		int code = -1;
		// The directory gets a trailing backslash; all three paths are then passed as
		// zero-terminated GB2312 bytes.
		String cfDir = LibraryFinder.CORE_LIBRARY_DIR + "\\";
		String cfPath  = LibraryFinder.CORE_LIBRARY_PATH;
		String mdPath  = LibraryFinder.MOBILE_DEVICE_LIBRARY_PATH;
		byte [] cfDirByte = getStringBytes(cfDir);
		byte [] cfPathByte = getStringBytes(cfPath);
		byte [] mdPathByte = getStringBytes(mdPath);

		if (PlatformUtil.isWindows()) {
			CFType cft = LibraryInstance.getCTLibrary().DCAMDeviceStartHouseArrestServiceWin32(cfDirByte,cfPathByte,mdPathByte,re, service_name, afc_service, 0);
			if (cft != null) {
				code = 0;
				afc_service.handle = cft;
			}
		}else {

			CFType cft = LibraryInstance.getCTLibrary().DCAMDeviceStartHouseArrestServiceMAC(cfDirByte,cfPathByte,mdPathByte,re, service_name, afc_service, 0);
			if (cft != null) {
				code = 0;
				afc_service.handle = cft;
			}
		}

		if (code != 0) {
			System.out.println("AMDeviceStartHouseArrestService code======:" + code);
		}

		if (code == 0) {
			afcConnection = new AFCConnection();
			afcConnection.setAfc_connection(afc_service);
		}
		return afcConnection;

	}

	/**
	 * Encodes in GB2312 and appends a zero terminator. Characters that GB2312 cannot map become
	 * the charset's replacement byte.
	 */
	public byte [] getStringBytes(String str) {
		byte[] strByte = str.getBytes(Charset.forName("GB2312"));
		strByte = copyToByte(strByte);
		return strByte;
	}

	/**
	 * Paths that already start with "/Documents/Pandora/apps/" are used as given; any other path
	 * is resolved under the app's www directory after one leading slash is dropped. A first
	 * removal returning 0 or 8 ends the attempt. Otherwise the directory is emptied recursively
	 * and removed again. The finally block writes a marker for www-relative paths even after an
	 * early return or an exception.
	 */
	@Override
	public void addAFCRemovePathHandler(AFCConnection afc_connection, String filePath, String appid,Set<String> refrences,Apps app)
			throws OperateException {

		String libraryPath = getWWWDir(appid);
		String fPath = "";
		boolean isLogFile = filePath.startsWith("/Documents/Pandora/apps/");
		if (isLogFile) {
			fPath = filePath;
		} else {
			if (filePath.startsWith("/")) {
				filePath = filePath.substring(1);
			}
			fPath = libraryPath + filePath;
		}

		MDLibrary.afc_connection.ByReference afc_c = afc_connection.getAfc_connection();
		try {
			byte[] filePByte = fPath.getBytes(Charset.forName("UTF-8"));
			byte[] pathBytes = copyToByte(filePByte);

			int code = library.AFCRemovePath(afc_c, pathBytes);

			System.out.println("AFCRemovePath code======:" + code);

			if (code == 0 || code == 8) {
				// 如果没有这个文件或者文件夹，可能会返回code=8
				System.out.println("删除文件成功或者目录不存在，返回");
				return;
			}
			// A trailing slash is added so that child names can be appended directly.
			readDirectoryAndRemove(afc_c, fPath.endsWith("/") ? fPath : fPath + "/");
			code = library.AFCRemovePath(afc_c, pathBytes);
			System.out.println("AFCRemovePath code======:" + code);

		} finally {

			if (!isLogFile) {

				if (app.getProject().isUniAppVue()) {
					wirteUniappUpdateFile(afc_c,filePath,libraryPath,refrences,app);
				} else {
					wirteRefreshFile(afc_c,filePath,libraryPath,refrences,app);
				}

			}

		}

		

	}

	/**
	 * Like getWWWDir, this path ends in "/", and callers append subpaths such as "www/", "update/"
	 * or ".debug/.debug" to it directly.
	 */
	public static String getDebugDir() {
		return "/Documents/Pandora/apps/.debug/";
	}

	/**
	 * Example: appid "abc" gives "/Documents/Pandora/apps/abc/www/".
	 */
	public static String getWWWDir(String appid) {
		return "/Documents/Pandora/apps/" + appid + "/www/";
	}

	/**
	 * Empties a device directory. filePath must end in "/". The listing is taken and its handle
	 * closed before anything is deleted. Each entry is removed directly. If that fails, the entry
	 * is treated as a directory, emptied recursively and removed again. Entries named .debug whose
	 * first removal fails are left in place.
	 */
	private void readDirectoryAndRemove(final MDLibrary.afc_connection afcs,final  String filePath) {

		byte[] filePByte = filePath.getBytes(Charset.forName("UTF-8"));
		byte[] pathBytes = copyToByte(filePByte);

		MDLibrary.afc_directory.ByReference afcd = readDirectoryRef(afcs, pathBytes);
		// A missing or unopenable directory ends this level without any deletion.
		if (afcd == null) {
			return;
		}
		List<String> dirList = readDirectory(afcs,afcd);
		int code;
		code = library.AFCDirectoryClose(afcs, afcd);
		System.out.println("AFCDirectoryClose code======:" + code);

		for (String dir : dirList) {

			if (StringUtil.isBlank(dir)) {
				continue;
			}

			String path = filePath + dir;
			byte[] filePathByte = path.getBytes(Charset.forName("UTF-8"));
			byte[] fpathBytes = copyToByte(filePathByte);
			code = library.AFCRemovePath(afcs, fpathBytes);

			System.out.println("AFCRemovePath code======:" + code);

			if (code == 0 || code == 8) {
				System.out.println("删除文件成功或文件不存在，返回");
				continue;
			}

			if (dir.equals(".debug")) { // 直接删不了 .debug,所以先跳过
				continue;
			}

			readDirectoryAndRemove(afcs,path + "/");

			code = library.AFCRemovePath(afcs, fpathBytes);
			System.out.println("AFCRemovePath code======:" + code);


			if (code == 0 || code == 8) {
				System.out.println("删除文件成功或文件不存在，返回");
				continue;
			}

		}

	}
	/**
	 * Opens a device directory and returns its handle on code 0. It returns null both for code 8
	 * and for any other failure, and callers treat null as missing. A non-null handle must be
	 * closed with AFCDirectoryClose.
	 */
	private MDLibrary.afc_directory.ByReference readDirectoryRef(final MDLibrary.afc_connection afcs,final  byte[] filePByte) {
		MDLibrary.afc_directory.ByReference [] afc_directory=new MDLibrary.afc_directory.ByReference[1];
		afc_directory[0]=new  MDLibrary.afc_directory.ByReference();
		int code = library.AFCDirectoryOpen(afcs, filePByte, afc_directory);

		System.out.println("AFCDirectoryOpen code======:" + code);
		if (code == 8) {
			System.out.println("文件不存在,直接返回.");
			return null;
		} else if (code != 0) {
			System.out.println("打开目录失败.");
			return null;
		}
		return afc_directory[0];
	}

	/**
	 * Collects entry names until the native read yields a null entry. Blank names, "." and ".."
	 * are skipped. A nonzero read code makes the method return null instead of a partial list.
	 */
	private List<String> readDirectory(MDLibrary.afc_connection afcs,MDLibrary.afc_directory.ByReference afcd) {
		List<String> dirList = new ArrayList<String>();
		do {
			MDLibrary.afc_directorys.ByReference afc_directorys[]=new MDLibrary.afc_directorys.ByReference[1];
			afc_directorys[0]=new  MDLibrary.afc_directorys.ByReference();
			int code = library.AFCDirectoryRead(afcs, afcd, afc_directorys); // 读取目录
			if (code != 0) {
				return null;
			} else if (afc_directorys[0] == null) {
				break;
			}
			MDLibrary.afc_directorys directorys = afc_directorys[0];

			String dpath = trimBytesToString(directorys.paths);

			if (StringUtil.isBlank(dpath) || dpath.equals(".") || dpath.equals("..")) {
				// In this do-while(true), continue jumps to the always-true condition, so reading
				// simply moves on to the next entry.
				continue;
			}
			dirList.add(dpath);
		} while (true);
		return dirList;
	}

	/**
	 * Decodes as UTF-8 only the bytes before the first zero, the C string end.
	 */
	private String trimBytesToString(byte[] paths) {
		byte[] tmp = this.trimBytes(paths);
		String name = new String(tmp, Charset.forName("UTF-8"));
		return name;
	}

	/**
	 * Copies bytes up to the first zero; if there is no zero, every byte is kept. For example,
	 * {97, 98, 0, 99} becomes {97, 98}. Null or empty input returns null.
	 */
	public byte[] trimBytes(byte[] bytes) {
		if (bytes == null || bytes.length < 1) {
			return null;
		}
		
		List<Byte> list = new ArrayList<Byte>();
		for (byte b : bytes) {
			if (b == 0) {
				break;
			}
			list.add(b);
		}

		byte[] tmp = new byte[list.size()];
		for (int i = 0; i < list.size(); i++) {
			tmp[i] = list.get(i).byteValue();
		}
		return tmp;
	}

	/**
	 * Native notification entry point. msg 1 connects without throwing and, on success, stores the
	 * info plist and reports the device. msg 2 or 3 removes a stored plist and reports it with a
	 * null device. Other msg values are ignored. Exceptions are printed here and never reach the
	 * native caller.
	 */
	@Override
	public void invoke(MDLibrary.am_device_notification_callback_info info, Pointer arg) {
		try {
			WinDevice device = new WinDevice(info.dev);

			String key = info.dev.device_id+"";
			if (info.msg == 1) { // 设备连接
				if (handleConnect(info.dev, false)) {
					PList plist = device.getDeviceInfo();
					devices.put(key, plist);
					this.handler.onDeviceConnected(device, plist);
				}
			} else if (info.msg == 2 || info.msg == 3) { // 设备断开
				PList deviceInfo = null;
				Set<String> set = devices.keySet();
				// When exactly one device is stored, that entry is removed whatever the key;
				// otherwise removal is by key, and an unknown key yields a null plist.
				if (set.size() == 1) {
					for (String integer : set) {
						deviceInfo = devices.remove(integer);
					}
				} else {
					deviceInfo = devices.remove(key);
				}
				this.handler.onDeviceDisconnected(null, deviceInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getUUID(PList plist) {

		DictionaryElement dictionaryElement=(DictionaryElement)plist.getValue();

		String uuid=dictionaryElement.get("UniqueDeviceID").asString();

		return uuid;
	}

	/**
	 * Connects, then makes sure the device is paired, validates the pairing and starts a session,
	 * in that order. Only a failed AMDeviceConnect returns false. Pairing failures are only
	 * logged. Validation and session failures throw when needThrow is true and are otherwise
	 * logged, and true is still returned.
	 */
	protected boolean handleConnect(MDLibrary.am_device.ByReference dev, boolean needThrow) throws OperateException {

		// Connect
		int code = library.AMDeviceConnect(dev);

		System.out.println("AMDeviceConnect code======:" + code);
		if (code != 0) {
			log.severe("Unable to connect to device [" + dev.device_id + "]");
			return false;
		}
		// Ensure pairing
		code = library.AMDeviceIsPaired(dev);

		System.out.println("AMDeviceIsPaired code======:" + code);
		// AMDeviceIsPaired counts as paired only when it returns 1, unlike the other calls here,
		// where 0 means success.
		if (code != 1) {
			code = library.AMDevicePair(dev);
			code = library.AMDeviceIsPaired(dev);

			System.out.println("AMDeviceIsPaired2 code======:" + code);
			if (code != 1) {
				log.severe("Unable to Paired device [" + dev.device_id + "]");
			}
		}

		code = library.AMDeviceValidatePairing(dev);

		System.out.println("AMDeviceValidatePairing code======:" + code);

		if (code != 0) {
			log.severe("Unable to Validate Paired device [" + dev.device_id + "]");

			if (needThrow) {
				throw new OperateException(
						"连接设备失败:" + "\r\n\t" + "1、请确认设备上是否已信任此电脑，如果没信任，点击信任;" + "\r\n\t" + "2、重新拔插数据线并信任，然后再重新运行真机调试;" + "\r\n\t"
								+ "3、将iTunes升级到最新版本，然后再重新插拔手机并信任，然后再重新运行真机调试",
						true);
			}
		}

		// Start session
		code = library.AMDeviceStartSession(dev);

		System.out.println("AMDeviceStartSession code======:" + code);

		if (code != 0) {
			log.severe("Unable to start session on device [" + dev.device_id + "]");

			if (needThrow) {
				throw new OperateException(
						"连接设备失败:" + "\r\n\t" + "1、请确认设备上是否已信任此电脑，如果没信任，点击信任;" + "\r\n\t" + "2、重新拔插数据线并信任，然后再重新运行真机调试;" + "\r\n\t"
								+ "3、将iTunes升级到最新版本，然后再重新插拔手机并信任，然后再重新运行真机调试",
						true);
			}
		}
		return true;

	}

	/**
	 * Only a WinDevice is disconnected; a nonzero code is logged, not thrown.
	 */
	@Override
	public void handleDisconnect(IDevice device) {
		WinDevice winDevice = null;
		if (device instanceof WinDevice) {
			winDevice = (WinDevice) device;
			MDLibrary.am_device.ByReference dev =winDevice.getDev();
			int code;
			// Disconnect
			code = library.AMDeviceDisconnect(dev);

			System.out.println("AMDeviceDisconnect code======:" + code);

			if (code != 0) {
				log.severe("Unable to disconnect to device [" + dev.device_id + "]");
			}
		}

	}
	
	/**
	 * Delegates to the native-level handleConnect and discards its boolean result. A non-WinDevice
	 * is ignored.
	 */
	@Override
	public void handleConnect(IDevice device, boolean needCheck) throws OperateException {
		WinDevice winDevice = null;
		if (device instanceof WinDevice) {
			winDevice = (WinDevice) device;
			handleConnect(winDevice.getDev(), needCheck);
		}
		
	}

	/**
	 * Receives upload progress dictionaries. The PercentComplete value, which must be present, is
	 * appended to the message constant and a "%" sign, then passed to iScheduleHandler.
	 */
	private class TransferCallback implements MDLibrary.transfer_callback {
		IScheduleHandler iScheduleHandler;

		public TransferCallback(IScheduleHandler iScheduleHandler) {
			this.iScheduleHandler = iScheduleHandler;
		}

		@Override
		public void invoke(CFDictionary info,int arg) {
			System.out.println("*************upload*******************");
			PList plist = info.toPlist();
			DictionaryElement dic=(DictionaryElement)plist.getValue();
            String key="PercentComplete";
			System.out.println(Messages.WinDeviceLibrary_Upload_failed+getValue(dic,key));
			iScheduleHandler.scheduleHandlerHandler(Messages.WinDeviceLibrary_Upload_failed+getValue(dic,key)+"%");
		}
	}

	/**
	 * Passes install progress the same way, using the install-schedule message constant in front
	 * of PercentComplete and "%".
	 */
	private class InstallCallback implements MDLibrary.install_callback {
		IScheduleHandler iScheduleHandler;

		public InstallCallback(IScheduleHandler iScheduleHandler) {
			this.iScheduleHandler = iScheduleHandler;
		}

		@Override
		public void invoke(CFDictionary info,int arg) {
			System.out.println("**************install******************");
			PList plist = info.toPlist();
			DictionaryElement dic=(DictionaryElement)plist.getValue();
			String key="PercentComplete";
			System.out.println(Messages.WinDeviceLibrary_Install_Schedule+getValue(dic,key)+"%");
			iScheduleHandler.scheduleHandlerHandler(Messages.WinDeviceLibrary_Install_Schedule+getValue(dic,key)+"%");
		}
	}

	/**
	 * Each of the four restore-notification callbacks that follow has an empty invoke and ignores
	 * its device argument.
	 */
	private class WinRecoveryDeviceConnectedCallback implements MDLibrary.am_restore_device_notification_callback {
		@Override
		public void invoke(MDLibrary.am_recovery_device rdev) {

		}
	}

	private class WinRecoveryDeviceDisconnectedCallback implements MDLibrary.am_restore_device_notification_callback {
		@Override
		public void invoke(MDLibrary.am_recovery_device rdev) {

		}
	}

	private class WinDfuDeviceConnectedCallback implements MDLibrary.am_restore_device_notification_callback {
		@Override
		public void invoke(MDLibrary.am_recovery_device rdev) {

		}
	}

	private class WinDfuDeviceDisconnectedCallback implements MDLibrary.am_restore_device_notification_callback {
		@Override
		public void invoke(MDLibrary.am_recovery_device rdev) {

		}
	}
}

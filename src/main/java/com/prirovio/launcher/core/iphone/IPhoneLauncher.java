/*
 * Connects the launcher to iOS devices through a native device library, and uses that library to
 * check, install and uninstall the debug app, push files into it, poll its log file and list
 * remote web-debug pages. Most device operations first call connect, which disconnects and then
 * reconnects mobileTarget. They then get service connections (install proxy, file transfer, app
 * container) through short retry loops and hand the work to the matching library handler. One
 * afcConnection, opened over the app's container, is shared by pushing, deleting, restart commands
 * and log reading. Public operations that fail retry themselves once through the shared isReRun
 * flag, and a background job keeps the launcher's device list in step with plug and unplug events.
 */
package com.prirovio.launcher.core.iphone;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.prirovio.core.Platform;
import com.prirovio.core.plist.PListParserFactory;
import com.prirovio.core.utils.FileUtil;
import com.prirovio.core.utils.IOUtil;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Project;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.IMobileListener;
import com.prirovio.launcher.core.IPrintlnable;
import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.ApplicationsInfo;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;
import com.prirovio.launcher.core.iphone.jna.LibraryFinder;
import com.prirovio.launcher.core.iphone.jna.idevice.DeviceLibraryRegistry;
import com.prirovio.launcher.core.iphone.jna.idevice.IApplicationLogHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.IDevice;
import com.prirovio.launcher.core.iphone.jna.idevice.IDeviceLibrary;
import com.prirovio.launcher.core.iphone.jna.idevice.IDeviceNotificationHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.ILookupApplicationsNotificationHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.IScheduleHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.win.AFCConnection;
import com.prirovio.launcher.core.iphone.jna.idevice.win.WinDevice;
import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.prirovio.launcher.core.iphone.util.plist.DictionaryElement;
import com.prirovio.launcher.core.iphone.util.plist.PElement;
import com.prirovio.launcher.core.iphone.util.plist.PElementType;
import com.prirovio.launcher.core.iphone.util.plist.PList;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.wink.json4j.JSON;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class IPhoneLauncher implements ILauncher {
	protected Mobile mobileTarget;
	/**
	 * Caches, per device, the installed apps from the last lookup. isAppExists answers from this
	 * cache before asking the device again, and the lookup handler replaces a device's whole list.
	 */
	private HashMap<Mobile, List<ApplicationsInfo>> appMap = new HashMap<Mobile, List<ApplicationsInfo>>();
	/**
	 * Set by the lookup handler when the wanted bundle is installed at the expected base version.
	 * Reset at the start of every isAppExists call.
	 */
	private boolean isExist = false;

	private IMobileListener listener = null;
	private AFCConnection uploadServiceConnection = null;
	/**
	 * File connection opened over the app's container. Pushing, deleting, restarting and log
	 * reading reuse it as long as its native handle is non-null.
	 */
	private AFCConnection afcConnection = null;
	/**
	 * Kept once obtained, so later calls reuse the first container connection even when they pass
	 * a different service name.
	 */
	private AFCConnection houseArrestService = null;
	/**
	 * Started on the first install or uninstall and kept for later calls.
	 */
	private AFCConnection installServiceConnection;

	public static final String SERVICE_NAME_START = "com.apple.afc";
	public static final String SERVICE_NAME_install = "com.apple.mobile.installation_proxy";// install包
	/**
	 * Shared by all instances. The constructor fills it from the registry only while it is still
	 * null.
	 */
	private static IDeviceLibrary deviceLibrary;
	// 匹配中文字符
	private static String regEx = "[\u4e00-\u9fa5]";
	private static Pattern pattern = Pattern.compile(regEx);
	ProcessBuilder pb = new ProcessBuilder();

	public IPhoneLauncher() {
		// Only the first instance fetches the library. This runs before the tool-file check, so
		// the library is set even when that file is absent.
		deviceLibrary = (deviceLibrary == null) ? DeviceLibraryRegistry
				.getDeviceLibrary() : deviceLibrary;
		File mobileLibraryFile = new File(LauncherTools.IOS_REMOTE_DEBUG_PATH);
		if (!mobileLibraryFile.exists()) {
			return;
		}
		// Prepends the tool's folder, with ";" as separator for LD_LIBRARY_PATH and the platform
		// separator for java.library.path. Nothing changes if the tool file is missing.
		System.setProperty("LD_LIBRARY_PATH", new StringBuilder(
				String.valueOf(mobileLibraryFile.getParent())).append(";")
				.append(System.getProperty("LD_LIBRARY_PATH")).toString());
		System.setProperty("java.library.path", new StringBuilder(
				String.valueOf(mobileLibraryFile.getParent())).append(File.pathSeparator)
				.append(System.getProperty("java.library.path")).toString());
	}

	@Override
	public boolean checkDriver() throws OperateException {
		return LibraryFinder.foundMobileLibrary();
	}

	@Override
	public void connect(Mobile machine) throws OperateException {
		// Remembered because every internal helper reads mobileTarget rather than taking a device
		// argument.
		mobileTarget = machine;
		handleDeviceConnect(mobileTarget);
	}

	@Override
	public List<Mobile> getMachineList() {
		return null;
	}

	@Override
	public boolean isAppExists(final Apps app) throws OperateException {
		// isDelete is reported by the upload and install handlers' isDelete callbacks and set by
		// unInstallPackage. Clearing it here, together with isExist, means this call starts from a
		// clean state.
		isDelete = false;
		isExist = false;
		if (mobileTarget == null || mobileTarget.getDevice() == null) {
			return isExist;
		}
		// Fast path: an id match in the cached list returns true without comparing versions. Only
		// the device lookup below checks the version.
		if (appMap.containsKey(mobileTarget) && appMap.get(mobileTarget) != null) {
			List<ApplicationsInfo> applist = appMap.get(mobileTarget);
			for (ApplicationsInfo applicationsInfo : applist) {
				if (applicationsInfo != null && applicationsInfo.getCFBundleIdentifier().equals(app.getId())) {
					return true;
				}
			}
		}
		// The handler rebuilds the cached list from the device reply. Each non-blank bundle id
		// becomes an ApplicationsInfo, with its info flattened into an XML document. The method
		// then returns whatever isExist holds once registration returns.
		deviceLibrary.addLookupApplicationsNotificationHandler(mobileTarget.getDevice(),
				new ILookupApplicationsNotificationHandler() {
					@Override
					public void LookupApplicationsNotificationHandler(IDevice device, PList deviceInfo) {
						if (deviceInfo == null) {
							return;
						}
						DictionaryElement de = deviceInfo.getValue();
						Set<String> keySet = de.keySet();
						List<ApplicationsInfo> list = new ArrayList<ApplicationsInfo>();
						for (String key : keySet) {
							if (StringUtil.isBlank(key)) {
								continue;
							}
							Document document = DocumentHelper.createDocument();
							Element element = document.addElement("appinfo");
							try {
								// The Throwable catch keeps one bad entry from losing the whole
								// list. That entry's document keeps whatever was added before the
								// failure.
								getCFTypeValue(element, de.get(key), key);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							ApplicationsInfo applicationsInfo = new ApplicationsInfo();
							applicationsInfo.setCFBundleIdentifier(key);
							applicationsInfo.setAppDoc(document);
							if (key.equals(app.getId())) {
								// The XPath finds the version at any depth, and getCFTypeValue
								// flattens nested dictionaries under appinfo. Example: a base
								// version of 1.2.0 against 1.2.0 on the device sets isExist, while
								// 1.1.0 on the device triggers an uninstall.
								Node node = document.selectSingleNode("//CFBundleShortVersionString");
								if (node != null) {
									String version = node.getText();
									if (StringUtil.isNotBlank(version)) {
										if (version.equals(app.getBaseVersion())) {
											isExist = true;
										} else {
											// 版本不一致时卸载
											try {
												unInstallPackage(app.getId());
												// continue skips list.add, so a successfully
												// uninstalled app is left out of the cache. If the
												// uninstall throws, the message is printed and the
												// app stays in the list.
												continue;
											} catch (OperateException e) {
												printlnToConsole(e.getMessage(), e);
											}
										}
									}
								}
							}
							// Any installed copy of this fixed bundle id is uninstalled when seen,
							// but unlike the version case it is still added to the cached list.
							if (key.equals("com.dheaven.h5builder")) {// 删除之前的基座
								try {
									unInstallPackage("com.dheaven.h5builder");
								} catch (OperateException e) {
									printlnToConsole(e.getMessage(), e);
								}
							}
							list.add(applicationsInfo);
						}
						// Stored under the current mobileTarget, replacing any earlier list for
						// that device.
						appMap.put(mobileTarget, list);
					}
				});
		return isExist;
	}

	/**
	 * Reconnects, makes sure the install proxy is running and asks the library to uninstall the
	 * bundle id passed as path. Sets isDelete, which the upload and install handlers then report.
	 */
	private void unInstallPackage(String path) throws OperateException {
		try {
			isDelete = true;
			connect(mobileTarget);
			if (installServiceConnection == null) {
				installServiceConnection = startService(SERVICE_NAME_install);
			}
			if (installServiceConnection == null || installServiceConnection.getAfc_connection() == null) {
				throw new OperateException(Messages.IPhoneLauncher_Open_Install_Service_Failed, true);
			}
			deviceLibrary.addAMDeviceUnInstallApplicationHandler(installServiceConnection, path,
					new IScheduleHandler() {
						@Override
						public void scheduleHandlerHandler(String scheduleMessage) {
						}

						@Override
						public boolean isDelete() {
							return false;
						}
					});
		} catch (OperateException e) {
			// Single retry: the first OperateException sets isReRun and repeats the whole call,
			// and a second failure clears the flag and rethrows. The flag is one field shared by
			// every retrying method in this class.
			if (isReRun) {
				isReRun = false;
				throw e;
			} else {
				isReRun = true;
				unInstallPackage(path);
				isReRun = false;
			}
		}
	}

	private boolean isReRun = false;
	private boolean isDelete = false;

	/**
	 * installApplication
	 */
	@Override
	public void installApplication(Apps app) throws OperateException {
		File tmpFile = null;
		try {
			// 创建与服务的连接
			connect(mobileTarget); // 连接到程序
			// A new file-transfer service is started for each install, replacing the previous
			// uploadServiceConnection.
			uploadServiceConnection = startService(SERVICE_NAME_START);
			String path = app.getBasePath();
			File ipaPath = new File(path);
			// A blank or missing package path fails with a message that depends on whether a
			// custom base package is used. This exception also passes through the retry below, so
			// the check runs twice before the caller sees it.
			if (StringUtil.isBlank(path) || !ipaPath.exists()) {
				if (DefaultMobileManager.isCustom()) {
					throw new OperateException("安装自定义基座App失败，失败原因：基座App丢失，请重新制作自定义基座");
				} else {
					throw new OperateException("安装HBuilder基座App失败，失败原因：基座App丢失，请重新从官网下载新的HBuilder");
				}
			}
			// When the path contains CJK characters, the package is copied to another folder and
			// installed from there. On Windows XP that folder holds the ComSpec interpreter, on
			// later Windows it is a named subfolder of ProgramData, and elsewhere it is a hidden
			// folder under java.io.tmpdir. If no folder name is found, the original path is kept.
			if (pattern.matcher(path).find()) {// 判断是否有中文
				String newPath = "";
				if (PlatformUtil.isWindows()) {
					if (PlatformUtil.isWindowsXP()) {
						newPath = System.getenv("ComSpec");
						if (StringUtil.isNotBlank(newPath)) {
							File tmp = new File(newPath);
							if (tmp.exists() && tmp.isFile()) {
								newPath = tmp.getParent();
							}
						}
					} else {
						newPath = System.getenv("ProgramData");
						if (StringUtil.isNotBlank(newPath)) {
							newPath = new StringBuilder(newPath).append(File.separator).append("HBuilder").toString();
						}
					}
				} else {
					// The temp folder is deleted recursively and recreated on each such install,
					// so copies left by earlier installs are removed.
					File tempDir = new File(new StringBuilder(String.valueOf(System.getProperty("java.io.tmpdir"))).append("/.HBuilderX").toString());
					if (tempDir.exists()) {
						FileUtils.deleteQuietly(tempDir);
					}
					tempDir.mkdirs();
					newPath = tempDir.getAbsolutePath();
				}
				if (StringUtil.isNotBlank(newPath)) {
					tmpFile = new File(newPath);
					if (!tmpFile.exists() || !tmpFile.isDirectory()) {
						tmpFile.mkdirs();
					}
					tmpFile = new File(tmpFile, ipaPath.getName());
					// An older copy with the same file name is deleted before the new copy.
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
					FileUtil.copyFile(ipaPath, tmpFile);
					path = tmpFile.getAbsolutePath();
				}
			}
			// The transfer service uploads first, and then the install proxy is handed the same
			// path string.
			upLoadPackage(path);
			// 安装应用
			installPackage(path);
		} catch (OperateException e) {
			if (isReRun) {
				isReRun = false;
				throw e;
			} else {
				isReRun = true;
				installApplication(app);
				isReRun = false;
			}
		}

	}

	/**
	 * Reuses or starts the install proxy. It throws when the connection or its native handle is
	 * missing.
	 */
	private void installPackage(String path) throws OperateException {
		if (installServiceConnection == null) {
			installServiceConnection = startService(SERVICE_NAME_install);
		}
		if (installServiceConnection != null && installServiceConnection.getAfc_connection() != null) {
			deviceLibrary.addAMDeviceInstallApplicationHandler(installServiceConnection, path, new IScheduleHandler() {
				@Override
				public void scheduleHandlerHandler(String scheduleMessage) {
				}

				@Override
				public boolean isDelete() {
					return isDelete;
				}
			});
		} else {
			throw new OperateException(Messages.IPhoneLauncher_Open_Install_Service_Failed, true);
		}
	}

	/**
	 * Returns the cached container connection if there is one. Otherwise it requests one for
	 * serviceName (callers pass the bundle id) and retries up to six more times, a second apart.
	 * It may return null, which callers check before opening the file connection.
	 */
	private AFCConnection startHouseArrestService(IDevice device, String serviceName) {
		if (houseArrestService == null) {
			houseArrestService = deviceLibrary.addStartHouseArrestServiceHandler(mobileTarget.getDevice(), serviceName);
		}
		int t = 0;
		while (houseArrestService == null) {
			t++;
			houseArrestService = deviceLibrary.addStartHouseArrestServiceHandler(mobileTarget.getDevice(), serviceName);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if (t > 5) {
				break;
			}
		}
		return houseArrestService;
	}

	/**
	 * Needs the transfer connection that installApplication starts; without it an OperateException
	 * is thrown.
	 */
	private void upLoadPackage(String path) throws OperateException {
		if (uploadServiceConnection != null) {
			deviceLibrary.addAMDeviceTransferApplicationHandler(uploadServiceConnection, path, new IScheduleHandler() {
				@Override
				public void scheduleHandlerHandler(String scheduleMessage) {
				}

				@Override
				public boolean isDelete() {
					return isDelete;
				}
			});
		} else {
			throw new OperateException(Messages.IPhoneLauncher_Select_Phone, true);
		}
	}

	/**
	 * Opens the shared afcConnection over a service connection. A live afcConnection is kept, and
	 * the argument is then only checked, not used. Opening is retried like service starts, and
	 * null after the retries throws.
	 */
	private void openAFCConnection(AFCConnection connection) throws OperateException {
		if (connection == null || connection.getAfc_connection() == null) {
			throw new OperateException(Messages.IPhoneLauncher_Open_Service_Failed, true);
		} else {
			if (afcConnection != null && afcConnection.getAfc_connection() != null) {
				return;
			}
			afcConnection = deviceLibrary.addOpenAFCConnectionHandler(connection);// open
			int t = 0;
			while (afcConnection == null) {
				t++;
				afcConnection = deviceLibrary.addOpenAFCConnectionHandler(connection);// open
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				if (t > 5) {
					break;
				}
			}
			if (afcConnection == null) {
				throw new OperateException(Messages.IPhoneLauncher_Open_Connection_Failed, true);
			}
		}
	}

	/**
	 * Starts a named service on mobileTarget. If the library keeps returning null, there are seven
	 * requests and six one-second sleeps, about six seconds, before the OperateException.
	 */
	private AFCConnection startService(String serviceName) throws OperateException {
		AFCConnection connection = null;
		if (mobileTarget == null || mobileTarget.getDevice() == null) {
			throw new OperateException(Messages.IPhoneLauncher_Select_Phone, true);
		} else {
			connection = deviceLibrary.addStartServiceHandler(mobileTarget.getDevice(), serviceName);
			int t = 0;
			while (connection == null) {
				t++;
				connection = deviceLibrary.addStartServiceHandler(mobileTarget.getDevice(), serviceName);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				if (t > 5) {
					break;
				}
			}
			if (connection == null) {
				throw new OperateException(Messages.IPhoneLauncher_Open_Phone_Service_Failed, true);
			}
		}
		return connection;
	}

	/**
	 * Writes a property-list value as text children of element, each child named after its key.
	 * Dictionaries do not nest: their entries are added to the same element, so key X holding
	 * {Version:"1"} adds a Version child directly under element. Types with no case here fall to
	 * default and add nothing.
	 */
	protected void getCFTypeValue(Element element, PElement pElement, String key) {
		PElementType type = pElement.getType();
		switch (type) {
		case STRING:
			element.addElement(key).setText(pElement.asString());
			break;
		case INTEGER:
			element.addElement(key).setText(Long.toString(pElement.asLong()));
			break;
		case DATE:
			element.addElement(key).setText(pElement.asDate());
			break;
		case BOOLEAN:
			element.addElement(key).setText(Boolean.toString(pElement.asBoolean()));
			break;
		case DATA:
			element.addElement(key).setText(pElement.asData());
			break;
		case DICTIONARY:
			Map<String, PElement> map = pElement.asDict();
			Set<String> keySet = map.keySet();
			for (String mapKey : keySet) {
				PElement pe = map.get(mapKey);
				getCFTypeValue(element, pe, mapKey);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * deletePackage
	 */
	@Override
	public void deletePackage(Apps app) throws OperateException {
		try {
			connect(mobileTarget);

			// The container connection is opened only when none is live. If the container service
			// cannot be started, afcConnection stays null and the removals are skipped without an
			// error.
			if (afcConnection == null || afcConnection.getAfc_connection() == null) {
				AFCConnection connection = startHouseArrestService(mobileTarget.getDevice(), app.getId());
				if (connection != null && connection.getAfc_connection() != null) {
					openAFCConnection(connection);
				}
			}
			if (afcConnection != null && afcConnection.getAfc_connection() != null) {
				// Three removals in order: the app's root, its log folder and the shared .debug
				// folder, each passed the app's appid.
				deviceLibrary.addAFCRemovePathHandler(afcConnection, "/", app.getAppid(), null, app);
				deviceLibrary.addAFCRemovePathHandler(afcConnection, getLogFileDir(app), app.getAppid(), null, app);// 删除log目录
				deviceLibrary.addAFCRemovePathHandler(afcConnection, getDebugPath(), app.getAppid(), null, app);// 删除.debug目录
			}
		} catch (OperateException e) {
			// Unlike the other operations, a second failure is printed rather than thrown. Any
			// other Exception gets the same single retry and ends with a stack trace.
			if (isReRun) {
				isReRun = false;
				printlnToConsole(e.getMessage(), e);
			} else {
				isReRun = true;
				deletePackage(app);
				isReRun = false;
			}
		} catch (Exception e) {
			if (isReRun) {
				isReRun = false;
				e.printStackTrace();
			} else {
				isReRun = true;
				deletePackage(app);
				isReRun = false;
			}
		}
	}

	/**
	 * pushResource
	 */
	@Override
	public void pushResource(Apps app, String resourcePath, String resourceRefPath, String targetPath)
			throws OperateException {
		try {
			// The reference set resolved from resourceRefPath is written along with the file.
			// Without a live afcConnection nothing is written and no error is raised.
			Set<String> fs = HMobileDeviceLauncher.getFileReference(app.getProject(), resourceRefPath);
			if (afcConnection != null && afcConnection.getAfc_connection() != null) {
				deviceLibrary.addAFCFileWriteHandler(afcConnection, app.getAppid(), resourcePath, targetPath, fs, app);
			}
		} catch (OperateException e) {
			if (isReRun) {
				isReRun = false;
				throw e;
			} else {
				isReRun = true;
				// The retry reconnects the device before writing again.
				connect(mobileTarget);
				pushResource(app, resourcePath, resourceRefPath, targetPath);
				isReRun = false;
			}
		}
	}

	/**
	 * send a command to reload the data
	 * 
	 * @param app
	 */
	@Override
	public void sendRestartCmd(Apps app) throws OperateException {
		try {
			// With no live connection, no command is sent and no error is raised.
			if (afcConnection != null && afcConnection.getAfc_connection() != null) {
				deviceLibrary.sendRestartCmd(afcConnection, app);// 发送重启命令
			}
		} catch (Exception e) {
			if (isReRun) {
				isReRun = false;
				// A second failure of any kind becomes an OperateException with an empty message.
				throw new OperateException("");
			} else {
				isReRun = true;
				connect(mobileTarget);
				sendRestartCmd(app);
				isReRun = false;
			}
		}
	}

	/**
	 * pushResources
	 */
	@Override
	public void pushResources(Apps targetApp, String[] changeFiles) throws OperateException {
		try {
			if (afcConnection != null && afcConnection.getAfc_connection() != null) {
				String projectOutputDir = targetApp.getProjectOutputDir();
				for (String targetPath : changeFiles) {
					// The source path is plain concatenation, so targetPath needs its own leading
					// separator: "/out" plus "/www/a.js" gives "/out/www/a.js". A failure stops
					// the loop, and the retry writes every file again from the first.
					String resourcePath = projectOutputDir + targetPath;
					deviceLibrary.addAFCFileWriteHandler(afcConnection, targetApp.getAppid(), resourcePath, targetPath,
							null, targetApp);
				}
			}
		} catch (OperateException e) {
			if (isReRun) {
				isReRun = false;
				throw e;
			} else {
				isReRun = true;
				connect(mobileTarget);
				pushResources(targetApp, changeFiles);
				isReRun = false;
			}
		}
	}

	/**
	 * pushPackage
	 */
	@Override
	public void pushPackage(Apps app) throws OperateException {
		try {
			connect(mobileTarget);

			String appid = app.getAppid();
			String localPath = app.getProjectOutputDir();

			// The bundle id names the container service to open; the appid, the local output
			// folder and the app go to the library's reference write.
			createDirAndFile(localPath, app.getId(), appid, app);
		} catch (OperateException e) {
			if (isReRun) {
				isReRun = false;
				throw e;
			} else {
				isReRun = true;
				pushPackage(app);
				isReRun = false;
			}
		}
	}

	/**
	 * Opens the container connection on demand, then writes through the library. Unlike the push
	 * methods, it throws when no connection can be had.
	 */
	private void createDirAndFile(String localPath, String serviceName, String appid, Apps app) throws OperateException {
		if (afcConnection == null || afcConnection.getAfc_connection() == null) {
			AFCConnection connection = startHouseArrestService(mobileTarget.getDevice(), serviceName);
			if (connection != null && connection.getAfc_connection() != null) {
				openAFCConnection(connection);// 获取连接
			}
		}
		if (afcConnection != null && afcConnection.getAfc_connection() != null) {
			deviceLibrary.addAFCFileRefWriteHandler(afcConnection, appid, localPath, app);
		} else {
			throw new OperateException(Messages.IPhoneLauncher_Open_Write_File_Service_Failed, true);
		}
	}

	@Override
	public void wirteRefreshFile(Apps app, String targetPath, Set<String> refrences) throws OperateException {
		// Same on-demand opening as createDirAndFile. Then the refresh file is written at
		// targetPath with the given references and an empty second path.
		if (afcConnection == null || afcConnection.getAfc_connection() == null) {
			AFCConnection connection = startHouseArrestService(mobileTarget.getDevice(), app.getId());
			if (connection != null && connection.getAfc_connection() != null) {
				openAFCConnection(connection);// 获取连接
			}
		}
		if (afcConnection != null && afcConnection.getAfc_connection() != null) {
			deviceLibrary.addWirteRefreshFile(afcConnection, targetPath, "", refrences, app);
		} else {
			throw new OperateException(Messages.IPhoneLauncher_Open_Write_File_Service_Failed, true);
		}
	}

	/**
	 * startApplication
	 */
	@Override
	public void startApplication(Apps app) throws OperateException {
		// Sent first; it does nothing when no afcConnection is open.
		sendRestartCmd(app);// 发送重启命令
		// This is a local that starts false, so the first notice depends only on whether a
		// non-custom base package is used.
		boolean isFirstRunIphoe = false;
		try {
			if (!isFirstRunIphoe && !DefaultMobileManager.isCustom()) {
				printlnToConsole(
						"联机调试并非打包，调试基座 HBuilder 是默认的测试包，权限、图标都不可自定义。只有在点菜单\"发行-发行为原生安装包\"时才能自定义这些设置",
						new OperateException(null));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A custom package gets one notice asking for a manual restart; the default package gets
		// two notices. Passing a non-null exception selects the two-argument console overload.
		if (DefaultMobileManager.isCustom()) {
			printlnToConsole("请手动重启手机上的自定义基座App...",
					new OperateException(null));
		} else {
			printlnToConsole(
					"iOS9.0及以上系统需要在\"设置\"-\"通用\"-\"设备管理\"(或\"描述文件\")中信任DCloud企业证书(Digital Heaven开头的证书)才可以正常使用",
					new OperateException(null));
			printlnToConsole(Messages.IPhoneLauncher_Initiative_Start_App,
					new OperateException(null));
		}
		HMobileDeviceLauncher.openPerspective();
	}

	/**
	 * Messages appear only when the listener also implements IPrintlnable; otherwise they are
	 * dropped. A null exception picks the one-argument overload.
	 */
	public void printlnToConsole(String message, OperateException exception) {
		if (listener instanceof IPrintlnable) {
			IPrintlnable print = (IPrintlnable) listener;
			if (exception == null) {
				print.printlnToConsole(message);
			} else {
				print.printlnToConsole(message, exception);
			}
		}
	}

	@Override
	public void stopApplication(Apps app) throws OperateException {

	}

	@Override
	public void addLauncherListener(IMobileListener listener) {
		this.listener = listener;
	}

	/**
	 * Matches by uuid rather than equals, so a new Mobile built from the same device info is still
	 * found. A null mobile gives false.
	 */
	private boolean isExistMobile(Mobile mobile, List<Mobile> mobileList) {
		boolean isExist = false;
		if (mobile == null) {
			return isExist;
		}
		for (Mobile mobi : mobileList) {
			if (mobi.getUuid().equals(mobile.getUuid())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Builds a Mobile from the DeviceName and UniqueDeviceID entries. A missing ProductVersion
	 * becomes an empty version, and null info gives null.
	 */
	private Mobile coverPListToMobile(PList deviceInfo) {
		if (deviceInfo == null) {
			return null;
		}
		DictionaryElement dictionaryElement = deviceInfo.getValue();
		Mobile mobile = new Mobile(dictionaryElement.get("DeviceName").asString(), getIcon());
		mobile.setUuid(dictionaryElement.get("UniqueDeviceID").asString());
		mobile.setVersion(dictionaryElement.get("ProductVersion") == null ? "" : dictionaryElement.get("ProductVersion").asString());
		return mobile;
	}

	private String getIcon() {
		return "/icons/ipad.png";
	}

	@Override
	public Apps getTestApp(Project project) {
		// With a custom base package, the package zip supplies the values. The bundle id comes
		// from the Info.plist under Payload/, the app id and version.name from www/manifest.json,
		// and the inner version from the app's control.xml. A missing manifest or any failure
		// prints a notice and returns null, and the zip is closed in every case.
		if (DefaultMobileManager.isCustom()) {
			try {
				File packageFile = DefaultMobileManager.getCustomPackageFile();
				ZipFile zipfile = new ZipFile(packageFile);
				try {
					String packageName = null,appid = null,version = null;
					File file = LauncherTools.getFileByZipEntry(zipfile,
							LauncherTools.getZipEntry(zipfile, "Payload/", ".app/Info.plist"));
					if (file != null && file.exists()){
						// packageName stays null when the plist cannot be extracted, and the Apps
						// is still built.
						packageName = getPackageName(file);
					}
					ZipEntry entry = LauncherTools.getZipEntry(zipfile, "", "/www/manifest.json");
					if (entry == null){
						throw new OperateException("无法识别的自定义基座包，可从菜单：运行-真机运行-设置自定义调试基座 进行制作",true,true);
					}
					InputStream input = zipfile.getInputStream(entry);
					String content = IOUtil.read(input);
					JsonElement jsonElement = new JsonParser().parse(content);
					JsonObject jsonObiect = jsonElement.getAsJsonObject();
					appid = jsonObiect.get("id").getAsString();
					version = jsonObiect.get("version").getAsJsonObject().get("name").getAsString();
					String innerVer = LauncherTools.getBaseInnerVersionByZipEntry(zipfile,
							LauncherTools.getZipEntry(zipfile, "Payload/", ".app/control.xml"));
					return new Apps(packageName, "", appid, project, packageFile.getAbsolutePath(), version, innerVer);
				} catch (Exception e){
					printlnToConsole(
							"无法识别的自定义基座包，可从菜单：运行-真机运行-设置自定义调试基座 进行制作",
							new OperateException(null));
					e.printStackTrace();
					return null;
				} finally {
					zipfile.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		} else {
			// Without a custom package, a fixed id and the path and versions from LauncherTools
			// constants are used.
			return new Apps("io.dcloud.HBuilder", "", "HBuilder", project, LauncherTools.IPHONE_BASE,
					LauncherTools.IPHONE_BASE_VERSION,LauncherTools.IPHONE_BASE_INNER_VERSION);
		}
	}

	/**
	 * Returns the CFBundleIdentifier entry as text. It returns null when the entry is absent or
	 * the file cannot be read.
	 */
	private String getPackageName(File file) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map;
		try {
			map = (Map<String, Object>) PListParserFactory.parse(file);
			Object object = map.get("CFBundleIdentifier");
			if (object == null) {
				return null;
			}
			return object.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void listeningDeviceList() {
		// The job only registers the device notification handler and finishes. As a system job it
		// stays out of the user's progress view.
		Job job = new Job("iPhone device") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				if (deviceLibrary == null) {
					return Status.CANCEL_STATUS;
				}
				deviceLibrary.addNotificationHandler(new IDeviceNotificationHandler() {
					@Override
					public void onDeviceConnected(IDevice device, PList deviceInfo) {
						if (deviceInfo == null) {
							return;
						}
						// Windows devices are taken only when connected over USB; others are
						// logged and ignored.
						if (device instanceof WinDevice) {
							WinDevice winDevice = (WinDevice) device;
							MDLibrary.am_device.ByReference ref = winDevice.getDev();
							if(ref == null || !ref.isUSBConnection()){
								System.err.println("设备未通过USB连接");
								return;
							}
						}
						Mobile mobile = coverPListToMobile(deviceInfo);
						mobile.setDevice(device);
						mobile.setPlatform(Platform.IPHONE);
						// The listener hears every connect event, including those for devices
						// already listed.
						if (listener != null) {
							listener.connected(mobile);
						}
						List<Mobile> mobileList = LauncherCore.getMobileList();
						// A device is added to LauncherCore only when neither an equal Mobile nor
						// one with the same uuid is listed. Only then does the status line
						// announce it.
						if (mobileList.contains(mobile)) {
						} else {
							if (isExistMobile(mobile, mobileList)) {

							} else {
								LauncherCore.addMobile(mobile);
								String message = new StringBuilder(String.valueOf(mobile.getName()))
										.append(Messages.IPhoneLauncher_Connected_PC).toString();
								LauncherTools.showStatusLine(message);
							}
						}
					}

					@Override
					public void onDeviceDisconnected(IDevice device, PList deviceInfo) {
						Mobile mobile = coverPListToMobile(deviceInfo);
						List<Mobile> list = LauncherCore.getMachineList(Platform.IPHONE);
						// Devices missing from the iPhone list are ignored, which also covers a
						// null Mobile built from null info. Removal is by uuid, and mobileTarget
						// is cleared when it is the removed device.
						if (!isExistMobile(mobile, list)) {
							return;
						}
						if (mobile != null) {
							System.out.println(mobile.getName() + "已断开连接");
							LauncherCore.removeMobile(mobile.getUuid(), Platform.IPHONE);
							if (mobileTarget != null && mobile.getUuid().equals(mobileTarget.getUuid())) {
								mobileTarget = null;
							}
							if (listener != null) {
								listener.disConnected(mobile);
							}
							String message = new StringBuilder(String.valueOf(mobile.getName()))
									.append(Messages.IPhoneLauncher_Existed_PC).toString();
							LauncherTools.showStatusLine(message);
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.setUser(false);
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * The disconnect always runs before the connect, so every connect call resets the native
	 * session for this device.
	 */
	private void handleDeviceConnect(Mobile mobile) throws OperateException {
		deviceDisconnected(mobile);
		deviceConnected(mobile);
	}

	private void deviceDisconnected(Mobile mobile) {
		deviceLibrary.handleDisconnect(mobile.getDevice());
	}

	private void deviceConnected(Mobile mobile) throws OperateException {
		deviceLibrary.handleConnect(mobile.getDevice(), true);
	}

	/**
	 * Builds the handler that turns raw log-file bytes into console lines. index[0] is the byte
	 * offset already consumed in the current log file and is kept across polls. level[0] keeps the
	 * last bracketed level, so a line without its own prefix is printed at the level of the line
	 * before it.
	 */
	protected IApplicationLogHandler getLogHandler(final int[] index, final Apps app, final IProgressMonitor monitor) {
		final String fp = "file:///";
		final String wp = new StringBuilder("/Documents/Pandora/apps/").append(app.getAppid()).append("/www/")
				.toString();
		final int wpLength = wp.length();
		final String[] level = new String[1];
		return new IApplicationLogHandler() {
			@Override
			public void readBytes(byte[] logBytes) {
				if (logBytes == null) {
					return;
				}
				byte[] pbyte = null;
				boolean isCompleted = false;
				int length = logBytes.length;
				int pl = 0;
				boolean needDelete = false;
				String newFileName = "";
				// Only buffers over 9216 bytes are checked for a trailer. The backward scan
				// collects, in reverse, the bytes after the last CRLF, and pl counts them.
				if (logBytes.length > 9216) {
					// 末尾可能带有以0xFF包裹的新日志文件名，取出该文件名
					List<Byte> fnameByteList = new ArrayList<Byte>();
					for (int i = logBytes.length - 1; i > 0; i--) {
						if (i > 0 && logBytes[i] == 10 && logBytes[i - 1] == 13) {
							break;
						}
						pl++;
						fnameByteList.add(logBytes[i]);
					}
					// Cancel and stop are checked between stages, so a stopped job quits before
					// printing or deleting.
					if (monitor.isCanceled() || isStoped) {
						return;
					}
					int size = fnameByteList.size();
					// Example: a tail FF FF FF FF a b . l o g FF FF FF FF gives a 14-entry
					// reversed list. Four FF match at each end, and entries 9 down to 4 rebuild
					// "ab.log", which marks the current file as complete.
					if (size > 8 && fnameByteList.get(0).byteValue() == -1 && fnameByteList.get(1).byteValue() == -1
							&& fnameByteList.get(2).byteValue() == -1 && fnameByteList.get(3).byteValue() == -1
							&& fnameByteList.get(size - 1).byteValue() == -1
							&& fnameByteList.get(size - 2).byteValue() == -1
							&& fnameByteList.get(size - 3).byteValue() == -1
							&& fnameByteList.get(size - 4).byteValue() == -1) {
						byte[] fnameByte = new byte[fnameByteList.size() - 8];
						int i = 0;
						for (int j = fnameByteList.size() - 5; j > 3; j--) {
							fnameByte[i] = fnameByteList.get(j);
							i++;
						}
						if (fnameByte.length > 0) {
							newFileName = new String(fnameByte);
							needDelete = true;
							isCompleted = true;
						}
					}
					if (monitor.isCanceled() || isStoped) {
						return;
					}
				}
				// Takes the bytes after index[0] and stops before the pl trailer bytes. If nothing
				// was consumed and there is no trailer, or the file is now shorter than index[0],
				// the whole buffer is used.
				int unReadLen = logBytes.length - index[0];
				if ((index[0] != 0 || pl >= 1) && unReadLen >= 0) {
					pbyte = new byte[unReadLen];
					for (int i = index[0]; i < (length - pl); i++) {
						pbyte[i - index[0]] = logBytes[i];
					}
				} else {
					System.out.println("1111111111111111");
					pbyte = logBytes;
				}

				// A completed file resets the offset to 0 for the next file; otherwise the offset
				// moves to the end of this buffer.
				if (isCompleted) {
					index[0] = 0;
				} else {
					index[0] = logBytes.length;
				}
				if (monitor.isCanceled() || isStoped) {
					return;
				}
				String logContent = new String(pbyte);
				String[] logs = logContent.split("\r\n");
				int l = logs.length - 1;
				// An unfinished last line is held back: the offset steps back by its byte length
				// and the line is blanked. Example: a 100-byte buffer ending in "abc" with no CRLF
				// sets index[0] to 97, so "abc" is read again next poll. No step-back happens when
				// the offset is not larger than that length.
				if (l > -1 && !logContent.endsWith("\r\n")) {
					if (StringUtil.isNotBlank(logs[l])) {
						int bl = logs[l].getBytes().length;
						if (index[0] > bl) {
							index[0] -= bl;
							logs[l] = "";
						}
					}
				}

				if (monitor.isCanceled() || isStoped) {
					return;
				}
				for (String log : logs) {
					readLine(log);
				}
				// The finished file is removed under its old name before logFileName changes, so
				// the next poll reads the new file from offset 0.
				if (needDelete) {
					try {
						deviceLibrary.addAFCRemovePathHandler(afcConnection, getLogFilePath(app), app.getAppid(), null,
								app);// 删除已读完的日志文件
						if (StringUtil.isNotBlank(newFileName)) {
							setLogFileName(newFileName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (monitor.isCanceled() || isStoped) {
					return;
				}
			}

			@Override
			public void readLine(String log) {
				if (StringUtil.isBlank(log)) {
					return;
				}
				// Lines holding four U+FFFD characters, which undecodable bytes become in new
				// String, are dropped. So are lines that contain both fixed markers below.
				if (log.contains("\ufffd\ufffd\ufffd\ufffd")) {
					return;
				}
				if (log.contains("Vue") && log.contains("weex")) {
					return;
				}
				log = HMobileDeviceLauncher.transSourceMapLog(log, sourceMap);
				String prefix = "at uni-app:///";
				// The stack-frame prefix must not start the line. For "err " + prefix +
				// "pages/a.vue?x:10:5", "at " is kept, the rest of the prefix goes, and the text
				// from '?' up to the first ':' is cut, giving "err at pages/a.vue:10:5". Only the
				// first such frame in a line changes.
				int pindex = log.indexOf(prefix);
				if (pindex > 0) {
					String startSrt = log.substring(0, pindex + 3);
					String endStr = log.substring(pindex + prefix.length());
					String qpstr = "?";
					String cpstr = ":";
					int qpindex = endStr.indexOf(qpstr);
					int cpindex = endStr.indexOf(cpstr);
					if (qpindex > 0 && cpindex > 0) {
						endStr = new StringBuilder(endStr.substring(0, qpindex)).append(endStr.substring(cpindex))
								.toString();
						log = new StringBuilder(startSrt).append(endStr).toString();
					}
				}
				// Example: "[ERROR]: boom" stores "[ERROR]" as the level and leaves "boom",
				// because the token and the two characters after it are cut.
				if (log.startsWith("[")) {
					String regStr = "\\[.*?\\]";
					Pattern pattern = Pattern.compile(regStr);
					Matcher matcher = pattern.matcher(log);
					while (matcher.find()) {
						level[0] = matcher.group(0);
						int pIndex = log.indexOf(level[0]);
						if (pIndex != -1) {
							log = log.substring(Math.min(log.indexOf(level[0]) + level[0].length() + 2, log.length()));
							break;
						}
					}
				}
				if (level[0] != null && level[0].toLowerCase().equals("[error]")) {
					int findex = log.indexOf(fp);
					int windex = log.indexOf(wp);
					if (findex > 0 && windex > 0) {
						String tmp = log.substring(findex, windex + wpLength);
						log = log.replace(tmp, "");
						log = log.replace("filename:", "file name:");
						log = log.replace("lineno:", "line no:");
					}
					printlnToConsole(log, new OperateException(null));
				} else {
					printlnToConsole(log, null);
				}
			}
		};
	}

	/**
	 * The log polling job; each getApplicationLog call replaces it.
	 */
	protected Job logJob;
	/**
	 * Set by clearApplicationLog. The job and the byte handler check it to stop reading and
	 * rescheduling.
	 */
	protected boolean isStoped = false;

	@Override
	public void getApplicationLog(final Apps app) throws OperateException {
		// The previous job is cancelled, and a new offset array starts at 0, so reading restarts
		// from the beginning of the current file.
		if (logJob != null) {
			logJob.cancel();
		}
		isStoped = false;
		final int[] index = new int[1];
		logJob = new Job("获取日志") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (monitor.isCanceled() || isStoped) {
						return Status.CANCEL_STATUS;
					}
					// A run reads the file only over a live afcConnection; otherwise it does
					// nothing but still reschedules.
					if (afcConnection != null && afcConnection.getAfc_connection() != null) {
						deviceLibrary.addAFCFileReadHandler(afcConnection, getLogFilePath(app),
								getLogHandler(index, app, monitor));
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					// The job reschedules itself one second later unless cancelled or stopped, so
					// it keeps polling even after errors.
					if (!monitor.isCanceled() && !isStoped) {
						schedule(1000);
					}
				}
				return Status.OK_STATUS;
			}
		};
		logJob.setUser(false);
		logJob.setSystem(true);
		logJob.schedule();
	}

	/**
	 * Current log file name inside the app's log folder. The byte handler switches it when the
	 * device marks a file complete.
	 */
	private String logFileName = "hb.log";

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	/**
	 * Example: appid A1 gives a folder ending in /A1/log/; with the default name the full path
	 * ends in /A1/log/hb.log.
	 */
	protected String getLogFileDir(Apps app) {
		return new StringBuilder("/Documents/Pandora/apps/").append(app.getAppid()).append("/log/").toString();
	}

	protected String getLogFilePath(Apps app) {
		return new StringBuilder(String.valueOf(getLogFileDir(app))).append(getLogFileName()).toString();
	}

	protected String getDebugPath() {
		return "/Documents/Pandora/apps/.debug/";
	}

	@Override
	public void clearApplicationLog(Apps app) throws OperateException {
		if (logJob != null) {
			logJob.cancel();
		}
		// Only polling stops here; no log content or file is removed.
		isStoped = true;
	}

	/**
	 * delete resource
	 */
	@Override
	public void deleteResource(Apps app, String resourceRefPath, String targetPath) throws OperateException {
		try {
			// The reference set is resolved before reconnecting. The removal runs only over a live
			// afcConnection.
			Set<String> fs = HMobileDeviceLauncher.getFileReference(app.getProject(), resourceRefPath);
			connect(mobileTarget);
			if (afcConnection != null && afcConnection.getAfc_connection() != null) {
				deviceLibrary.addAFCRemovePathHandler(afcConnection, targetPath, app.getAppid(), fs, app);
			}
		} catch (OperateException e) {
			if (isReRun) {
				isReRun = false;
				throw e;
			} else {
				isReRun = true;
				deleteResource(app, resourceRefPath, targetPath);
				isReRun = false;
			}
		}
	}

	private boolean isNeedWarnCache;

	public boolean isNeedWarnCache() {
		return isNeedWarnCache;
	}

	@Override
	public void setNeedWarnCache(boolean b) {
		isNeedWarnCache = b;
	}

	@Override
	public Map<String, List<RemoteDebugObject>> getRemoteDebugUrls(Mobile mobile) throws OperateException {
		// The tool path is initialised on demand. A path still blank after that, or a missing
		// file, returns null, while a failed query returns an empty or partial map.
		String exePath = LauncherTools.IOS_REMOTE_DEBUG_PATH;
		if (StringUtil.isBlank(exePath)){
			LauncherTools.initTools();
			exePath = LauncherTools.IOS_REMOTE_DEBUG_PATH;
		}
		if (StringUtil.isBlank(exePath)){
			System.out.println("IOS_REMOTE_DEBUG_PATH 为空，确认是否存在！");
			return null;
		}
		File file = new File(exePath);
		if (!file.exists()){
			return null;
		}
		// The remote-debug process is restarted only when none is recorded.
		if (LauncherTools.REMOTE_DEBUG_PROCESS == null){
			LauncherTools.restartRemoteDebug();
		}
		Map<String, List<RemoteDebugObject>> remoteDebugObjectMap = new HashMap<String, List<RemoteDebugObject>>();
		String url = "http://localhost:9221/json";
		try {
			Map<String, String> uuidMap = getUUIDs(url);
			if (uuidMap == null || uuidMap.size() < 1) {
				return remoteDebugObjectMap;
			}
			Set<String> uuidSet = uuidMap.keySet();
			for (String uuid : uuidSet) {
				String uri = uuidMap.get(uuid);
				if (StringUtil.isBlank(uri)) {
					continue;
				}
				if (!uri.startsWith("http://")) {
					uri = new StringBuilder("http://").append(uri).toString();
				}
				uri = new StringBuilder(uri).append("/json").toString();
				// The result is keyed by device id, each with that device's page list.
				remoteDebugObjectMap.put(uuid, getAppLinks(uri, uuid));
			}
			return remoteDebugObjectMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remoteDebugObjectMap;
	}

	/**
	 * app url
	 * 
	 * @param url
	 * @param pid
	 * @return
	 */
	private List<RemoteDebugObject> getAppLinks(String url, String pid) {
		List<RemoteDebugObject> list = new ArrayList<RemoteDebugObject>();
		JSONArtifact jsonArtifact = getJSONArtifact(url);
		if (jsonArtifact instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) jsonArtifact;
			for (int i = 0; i < jsonArray.size(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					RemoteDebugObject obj = transferRemoteDebugObject(jsonObject, pid);
					// Entries for __uniappview.html titled View are dropped; other entries for
					// that file get an empty file path. Entries whose conversion throws, such as
					// those without a url, are skipped silently.
					if("__uniappview.html".equalsIgnoreCase(obj.getFilePath())){
						if("View".equals(obj.getTitle())){
							continue;
						}else{
							obj.setFilePath("");
						}
					}
					list.add(obj);
				} catch (Exception e) {
				}
			}
		} else if (jsonArtifact instanceof JSONObject) {
			try {
				JSONObject jsonObject = (JSONObject) jsonArtifact;
				list.add(transferRemoteDebugObject(jsonObject, pid));
			} catch (Exception e) {
			}
		}
		RemoteDebugObject[] remoteDebugObjects = list.toArray(new RemoteDebugObject[list.size()]);
		Arrays.sort(remoteDebugObjects, new Comparator<RemoteDebugObject>() {
			@Override
			public int compare(RemoteDebugObject o, RemoteDebugObject o1) {
				if (o != null && o1 != null && o.getAppName() != null && o1.getAppName() != null
						&& o.getAppName().equals(o1.getAppName())) {
					return 1;
				}
				return 0;
			}
		});
		// Arrays.asList gives a fixed-size list backed by the sorted array.
		return Arrays.asList(remoteDebugObjects);
	}

	private RemoteDebugObject transferRemoteDebugObject(JSONObject jsonObject, String pid) throws JSONException,
			OperateException, JsonSyntaxException, FileNotFoundException, IOException {
		RemoteDebugObject remoteDebugObject = new RemoteDebugObject();
		remoteDebugObject.setUri(getValue(jsonObject, "devtoolsFrontendUrl"));
		String url = getValue(jsonObject, "url");
		if (StringUtil.isNotBlank(url)) {
			String prefix = "file://";
			if (url.startsWith(prefix)) {
				url = url.substring(prefix.length());
			}
			remoteDebugObject.setRemoteFilePath(url);
			prefix = "/Pandora/apps/";
			int index = url.indexOf(prefix);
			if (index > 0) {
				String appid = url.substring(index + prefix.length());
				prefix = "/www/";
				index = appid.indexOf(prefix);
				if (index > -1) {
					remoteDebugObject.setFilePath(appid.substring(index + prefix.length()));
				}
				appid = appid.substring(0, appid.indexOf("/"));
				remoteDebugObject.setAppName(appid);
			}
			remoteDebugObject.setId(getValue(jsonObject, "appId"));
			remoteDebugObject.setTitle(getValue(jsonObject, "title"));
			remoteDebugObject.setWebSocketDebuggerUrl(getValue(jsonObject, "webSocketDebuggerUrl"));
			remoteDebugObject.setPid(pid);
		} else {
			throw new NullPointerException("url is null");
		}
		return remoteDebugObject;
	}

	/**
	 * Maps each device id to its url in reply order, and a repeated id keeps the later url. Bad
	 * entries are printed and skipped, and a failed request gives an empty map.
	 */
	public Map<String, String> getUUIDs(String url) {
		Map<String, String> uuidMap = new LinkedHashMap<String, String>();
		try {
			JSONArtifact jsonArtifact = getJSONArtifact(url);
			if (jsonArtifact instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) jsonArtifact;
				for (int i = 0; i < jsonArray.size(); i++) {
					try {
						processMobileJsonObiect(uuidMap, jsonArray.getJSONObject(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return uuidMap;
			} else if (jsonArtifact instanceof JSONObject) {
				try {
					processMobileJsonObiect(uuidMap, (JSONObject) jsonArtifact);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuidMap;
	}

	/**
	 * Sends a GET with 30-second connect and read timeouts and parses the reply as JSON.
	 * BasicResponseHandler throws for status 300 and above, so those replies, like network or
	 * parse failures, return null. The connection manager is shut down after every call.
	 */
	public JSONArtifact getJSONArtifact(String url) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams httpParams = httpclient.getParams();
		httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		httpParams.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
		httpParams.setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, "UTF-8");
		try {
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			HttpGet httpget = new HttpGet(url);
			String httpResponse = httpclient.execute(httpget, responseHandler);
			return JSON.parse(httpResponse);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Only entries with both a non-blank deviceId and a non-blank url are kept.
	 */
	public void processMobileJsonObiect(Map<String, String> uuidMap, JSONObject jsonObject) throws JSONException {
		String uuid = getValue(jsonObject, "deviceId");
		if (StringUtil.isNotBlank(uuid)) {
			String uri = getValue(jsonObject, "url");
			if (StringUtil.isNotBlank(uri)) {
				uuidMap.put(uuid, uri);
			}
		}
	}

	/**
	 * Returns null when the key is absent, so callers' blank checks cover both missing and empty
	 * values.
	 */
	public String getValue(JSONObject jsonObject, String key) throws JSONException {
		String value = null;
		if (jsonObject.containsKey(key)) {
			value = jsonObject.getString(key);
		}
		return value;
	}

	@Override
	public void debugApplication(Apps app, String proxyip) throws OperateException {
	}

	@Override
	public String testIp(List<String> ips) throws OperateException {
		return null;
	}
}

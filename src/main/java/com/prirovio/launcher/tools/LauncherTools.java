/*
 * Finds and keeps, in static fields, the paths of the bundled tools and base packages under the
 * launcher directory. It also reads the base version numbers, starts and stops an iOS remote-debug
 * proxy process, and picks which adb executable to use. initTools must run first once the install
 * directory is known, because it sets LAUNCHER_DIR, from which every other path is built. On Mac,
 * startRemoteDebug falls back from a failed start to a version check, an optional install and a
 * second start, while killRemoteDebug finds leftover proxies through OS process tools. On Windows,
 * setADB asks netstat which process listens on port 5037 and wmic for that process's executable
 * before setAdbPath stores the final choice in ADB_PATH.
 */
package com.prirovio.launcher.tools;

import com.prirovio.core.utils.InputStreamRunnable;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.core.utils.RegularUtils;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Workbench;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * All state lives in public static fields that callers read directly; only startRemoteDebug is
 * synchronized, and the other methods read and write these fields without a lock.
 */
public class LauncherTools {

	/** 用户指定的adb路径 */
	public static String CUSTOM_ADB_PATH = null;
	/** 主程序使用的adb路径 */
	public static String ADB_PATH = null;
	/** 1.0.31版本的adb路径 */
	public static String ADB_PATH_31 = null;
	/** 1.0.32版本的adb路径 */
	public static String ADB_PATH_32 = null;

	/**
	 * Absolute paths filled by initPackagePath; they stay null when the launcher base directory is
	 * missing, because that method returns before setting them.
	 */
	public static String ANDROID_BASE = null;
	public static String QUICKAPP_BASE = null;
	public static String IPHONE_BASE = null;
	/**
	 * The install, start and check script paths are set only on Mac, so on Windows they remain
	 * null and only IOS_REMOTE_DEBUG_PATH is used.
	 */
	public static String IOS_REMOTE_DEBUG_PATH = null;
	public static String INSTALL_IOS_REMOTE_DEBUG_PATH = null;
	public static String START_IOS_REMOTE_DEBUG_PATH = null;
	public static String CHECK_IOS_REMOTE_DEBUG_PATH = null;
	public static String ANDROID_MANIFEST_TRANCE_TOOL = null;

	/**
	 * The version fields default to "", but they become null if version.txt lacks the key, because
	 * Properties.getProperty returns null for a missing key.
	 */
	public static String IPHONE_BASE_VERSION = ""; // 当前使用的标准基座版本
	/**
	 * Stays null until initPackagePath runs; it is "" when the control entry or a version
	 * attribute cannot be found.
	 */
	public static String IPHONE_BASE_INNER_VERSION; // 当前使用的标准基座内部版本
	public static String ANDROID_BASE_VERSION = ""; // 当前使用的标准基座版本
	public static String ANDROID_BASE_INNER_VERSION; // 当前使用的标准基座内部版本
	public static String QUICKAPP_BASE_VERSION = ""; // 当前使用的快应用基座版本
	public static String IOS_SIMULATOR_BASE = ""; // 当前使用的ios模拟器基座
	public static String IOS_SIMULATOR_BASE_VERSION = ""; // 当前使用的ios模拟器基座版本
	public static String LIBRARY_PATH = "";
	/**
	 * The proxy process that startRemoteDebugProcess reported as started, or null; killRemoteDebug
	 * destroys it and resets it to null.
	 */
	public static Process REMOTE_DEBUG_PROCESS = null;
	public static String NODE_PATH;

	/**
	 * Null until initTools sees a non-blank install dir; with a null parent, new File(parent,
	 * child) resolves the child against the working directory instead.
	 */
	public static File LAUNCHER_DIR = null; // launcher目录
	public static File LAUNCHER_BASE_DIR = null; // launcher的base目录

	/**
	 * Order matters: LAUNCHER_DIR is set before the init calls because each of them builds paths
	 * from it. Each init catches its own Throwable, so one failure does not stop the later ones.
	 */
	public static void initTools() {
		try {
			if(StringUtil.isNotBlank(LanguageServer.installDir)) {
				LAUNCHER_DIR = new File(LanguageServer.installDir,"plugins/launcher");
				LAUNCHER_BASE_DIR = LAUNCHER_DIR;
			}
			initAdbPath();
			initPackagePath();
			initLibrary();
			initIOSRemoteDebugPath();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The non-Mac branches pick a Windows DLL, with a separate build used in development mode.
	 */
	public static void initLibrary() throws IOException {
		try {
			if (PlatformUtil.isMac()) {
				LIBRARY_PATH = getResourcePath("library/USBListener.framework/Versions/A/USBListener");
			} else if (org.eclipse.core.runtime.Platform.inDevelopmentMode()){
				LIBRARY_PATH = getResourcePath("library/CommonTool_uncheck.dll");
			} else {
				LIBRARY_PATH = getResourcePath("library/CommonTool.dll");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * A blank or nonexistent path is ignored and NODE_PATH keeps its value; otherwise the absolute
	 * form is stored.
	 */
	public static void setNodePath(String nodePath){
		if(StringUtil.isNotBlank(nodePath)){
			File nodeFile = new File(nodePath);
			if(nodeFile.exists()){
				nodePath = nodeFile.getAbsolutePath();
				if(StringUtil.isBlank(NODE_PATH) || (!nodePath.equals(NODE_PATH))){
					NODE_PATH = nodePath;
				}
			}
		}
	}
	
	/**
	 * Only joins the path; it does not check whether the resource exists.
	 */
	private static String getResourcePath(String resource) throws URISyntaxException {
		return new File(LAUNCHER_DIR,resource).getAbsolutePath();
	}

	/** 初始化平台的基座资源 */
	public static void initPackagePath() {

		try {
			
			// Returns with every base path still null when the directory is absent, so the zip
			// reads below never see a null path.
			if(LAUNCHER_BASE_DIR == null || !LAUNCHER_BASE_DIR.exists()) {
				return;
			}
			ANDROID_BASE = new File(LAUNCHER_DIR,"base/android_base.apk").getAbsolutePath();
			QUICKAPP_BASE = new File(LAUNCHER_DIR,"base/fastapp_base.apk").getAbsolutePath();
			IPHONE_BASE = new File(LAUNCHER_DIR,"base/iPhone_base.ipa").getAbsolutePath();
			IOS_SIMULATOR_BASE = new File(LAUNCHER_DIR,"base/Pandora_simulator.app").getAbsolutePath();
			ANDROID_MANIFEST_TRANCE_TOOL = new File(LAUNCHER_DIR,"base/AXMLPrinter.jar").getAbsolutePath();
			// 获取基座版本号
			File file = new File(LAUNCHER_DIR,"base/version.txt");
			InputStream in = null;
			try {
				// version.txt is read as a properties file; a missing file leaves the versions at
				// "". The simulator version is read from the same key as the iPhone version.
				if(file.exists()) {
					in = new FileInputStream(file);
					Properties properties = new Properties();
					if (in != null) {
						properties.load(in);
						ANDROID_BASE_VERSION = properties.getProperty("android_version");
						QUICKAPP_BASE_VERSION = properties.getProperty("fastapp_version");
						IPHONE_BASE_VERSION = properties.getProperty("iphone_version");
						IOS_SIMULATOR_BASE_VERSION = properties.getProperty("iphone_version");
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}

			// If the APK cannot be opened, the exception goes to the outer catch, and the iPhone
			// inner version is not read either.
			ZipFile androidBaseZipFile = new ZipFile(ANDROID_BASE);
			ANDROID_BASE_INNER_VERSION = getBaseInnerVersion(androidBaseZipFile, "assets/data/dcloud_control.xml");
			androidBaseZipFile.close();

			ZipFile iPhoneBaseZipFile = new ZipFile(IPHONE_BASE);
			try {
				// The app folder inside Payload/ is matched by prefix and suffix, so any folder
				// name ending in .app is accepted.
				IPHONE_BASE_INNER_VERSION = getBaseInnerVersionByZipEntry(iPhoneBaseZipFile, getZipEntry(iPhoneBaseZipFile, "Payload/", ".app/control.xml"));
			} finally {
				iPhoneBaseZipFile.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Looks up an exact entry path; any failure is printed and turned into "" rather than thrown,
	 * despite the throws clause.
	 */
	public static String getBaseInnerVersion(ZipFile file, String controlFilePath) throws IOException {
		try {
			ZipEntry entry = file.getEntry(controlFilePath);
			return getBaseInnerVersionByZipEntry(file, entry);
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Scans the entry line by line and considers only non-blank lines that contain the tag tested
	 * below. It returns the first non-blank trimmed value from RegularUtils.matchs, or "" when no
	 * line yields one or the entry is null.
	 */
	public static String getBaseInnerVersionByZipEntry(ZipFile file, ZipEntry entry) throws IOException {
		if (entry == null) {
			return "";
		}
		InputStream input = file.getInputStream(entry);
		// Matches text such as version = "1.2.3": the word version, optional whitespace, '=',
		// optional whitespace, a quote character, then characters other than a double quote, then
		// a closing quote.
		String reg = "version[\\s]*=[\\s]*[\"|']([^\"]*)[\"|']";
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		String line = null;
		while ((line = reader.readLine()) != null) {
			if (StringUtil.isBlank(line)) {
				continue;
			}
			if (!line.contains("<hbuilder")) {
				continue;
			}
			String[] values = RegularUtils.matchs(reg, line);
			if (values == null || values.length < 0) {
				continue;
			}
			String androidInnerVer = values[0].trim();
			if (StringUtil.isBlank(androidInnerVer)) {
				continue;
			}
			return androidInnerVer;
		}
		return "";
	}

	/**
	 * The proxy path is reset to "" first, so a failure leaves it blank instead of keeping an
	 * earlier value.
	 */
	public static void initIOSRemoteDebugPath() {
		IOS_REMOTE_DEBUG_PATH = "";
		try {
			String iOSRemoteDebugExeSrcPath = "";
			String installiOSRemoteDebugExeSrcPath = "";
			String startiOSRemoteDebugExeSrcPath = "";
			String checkiOSRemoteDebugExeSrcPath = "";
			// Any non-Windows platform gets the Mac file names, but the script paths and chmod are
			// set only when isMac is true.
			if (PlatformUtil.isWindows()) {
				iOSRemoteDebugExeSrcPath = "tools/debug/ios-webkit-debug-proxy.exe";
			} else {// Mac 平台
				iOSRemoteDebugExeSrcPath = "tools/debug/ios_webkit_debug_proxy";
				installiOSRemoteDebugExeSrcPath = "tools/debug/install.sh";
				startiOSRemoteDebugExeSrcPath = "tools/debug/start.sh";
				checkiOSRemoteDebugExeSrcPath = "tools/debug/check.sh";
			}
			IOS_REMOTE_DEBUG_PATH = new File(LAUNCHER_DIR,iOSRemoteDebugExeSrcPath).getAbsolutePath();
			if(PlatformUtil.isMac()) {
				INSTALL_IOS_REMOTE_DEBUG_PATH = new File(LAUNCHER_DIR,installiOSRemoteDebugExeSrcPath).getAbsolutePath();
				START_IOS_REMOTE_DEBUG_PATH = new File(LAUNCHER_DIR,startiOSRemoteDebugExeSrcPath).getAbsolutePath();
				CHECK_IOS_REMOTE_DEBUG_PATH = new File(LAUNCHER_DIR,checkiOSRemoteDebugExeSrcPath).getAbsolutePath();
				String[] cmds = { "chmod", "+x", IOS_REMOTE_DEBUG_PATH };
				// Runtime.exec starts chmod without waiting for it, so the file mode may change
				// slightly after this method returns.
				Runtime.getRuntime().exec(cmds);
				cmds = new String[]{ "chmod", "+x", INSTALL_IOS_REMOTE_DEBUG_PATH };
				Runtime.getRuntime().exec(cmds);
				cmds = new String[]{ "chmod", "+x", START_IOS_REMOTE_DEBUG_PATH };
				Runtime.getRuntime().exec(cmds);
				cmds = new String[]{ "chmod", "+x", CHECK_IOS_REMOTE_DEBUG_PATH };
				Runtime.getRuntime().exec(cmds);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/** 初始化Android APP调试工具adb */
	public static void initAdbPath() throws IOException {

		
		try {
			// The default adb is tools/adbs/adb (kept as ADB_PATH_32) and the older one is under
			// tools/adbs/1.0.31; ".exe" is appended only on Windows.
			File adbExeTargetFile = new File(LAUNCHER_DIR,"tools/adbs/adb" + (PlatformUtil.isWindows() ? ".exe" : ""));
			File adbExeTargetFile_31 = new File(LAUNCHER_DIR,"tools/adbs/1.0.31/adb" + (PlatformUtil.isWindows() ? ".exe" : ""));

			ADB_PATH_32 = adbExeTargetFile.getAbsolutePath();
			ADB_PATH_31 = adbExeTargetFile_31.getAbsolutePath();

			// getCustomADBPath just returns CUSTOM_ADB_PATH, so a custom path stored earlier by
			// setCustomADBPath wins here when it is non-blank.
			CUSTOM_ADB_PATH = getCustomADBPath();

			if (StringUtil.isNotBlank(CUSTOM_ADB_PATH)) {
				ADB_PATH = CUSTOM_ADB_PATH;
				// ADB_PATH is set before setADB, so callers have a value at once. On Windows, the
				// background thread that setADB starts may later replace it with a running adb's
				// path.
				setADB(CUSTOM_ADB_PATH, true);
			} else {
				ADB_PATH = ADB_PATH_32;
				setADB(ADB_PATH_32, true);
			}
			// Only the two bundled adbs get chmod +x; a custom path is left as it is.
			if (PlatformUtil.isMac()) {
				String[] cmds = { "chmod", "+x", ADB_PATH_32 };
				String[] cmds_31 = { "chmod", "+x", ADB_PATH_31 };
				Runtime.getRuntime().exec(cmds);
				Runtime.getRuntime().exec(cmds_31);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	

	/**
	 * 启用ios远程调试
	 * 
	 */
	public static boolean startRemoteDebugProcess() {
		
		// While an install is running, this reports success without starting anything.
		if(isInstalling) {
			return true;
		}
		File file = new File(IOS_REMOTE_DEBUG_PATH);
		boolean started = false;
		// On Windows, a missing proxy executable means false; on Mac the start script is run
		// without an existence check.
		if(PlatformUtil.isWindows() && !file.exists()) {
			return started;
		}
		BufferedReader reader = null;
		InputStream is = null;
		try {
			ProcessBuilder pb = new ProcessBuilder();
			String[]  commands ;
			if (PlatformUtil.isWindows()){
				commands= new String[]{
						"cmd",
						"/c",
						file.getAbsolutePath().replace("\\", "/"),
						"-f",
						"chrome-devtools://devtools/bundled/inspector.html",
				};
			}else{
				commands= new String[]{
						START_IOS_REMOTE_DEBUG_PATH
				};
			}
			pb.command(commands);
			// stderr is merged into stdout, so the error-stream reader started below gets no data
			// and all output arrives on the input stream.
			pb.redirectErrorStream(true);
			setEnvironment(pb);
			
			final Process process = pb.start();
			// Closing stdin gives the child end of input at once.
			process.getOutputStream().flush();
			process.getOutputStream().close();
			Thread t = new Thread(new InputStreamRunnable(process.getErrorStream(),"iOS_remote_debug Error"));
			t.start();
			if (PlatformUtil.isMac()) {
				is = process.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				Job job = new Job("time out job") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						process.destroy();
						return Status.OK_STATUS;
					}
				};
				job.setSystem(true);
				// The job destroys the process after 5000 ms unless a marker line cancels it first;
				// destroying it ends its output, so the read loop below stops with started still
				// false.
				job.schedule(5000);

				// If the output ends before a marker line appears, started stays false and the
				// process is not stored in REMOTE_DEBUG_PROCESS.
				while (true) {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					if (StringUtil.isNotBlank(line)) {
						if (line.contains("Listing devices on") || line.contains("bind \"devices list\" on port")) {
							started = true;
							job.cancel();
							REMOTE_DEBUG_PROCESS = process;
							break;
						}

					}
				}
			} else {
				// On Windows, output is drained on its own thread and success is assumed as soon
				// as the process starts, with no marker check.
				new Thread(new InputStreamRunnable(process.getInputStream(),"iOS_remote_debug Output")).start();
				REMOTE_DEBUG_PROCESS = process;
				started = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Only the reading side is closed here; a started process keeps running and stays held
			// in REMOTE_DEBUG_PROCESS.
			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return started;
	}

	/**
	 * True while the install script runs. It is cleared when the script's output ends or when the
	 * timeout job fires; startRemoteDebugProcess reads it without a lock.
	 */
	private static boolean isInstalling = false;
	/**
	 * Synchronized on the class, so two callers cannot run the check and install at the same time.
	 * On Mac a failed start leads to the version check, an install if needed, and one more start
	 * attempt whose result is not used; on Windows only the single attempt is made.
	 */
	public synchronized static void startRemoteDebug() {
		boolean started = startRemoteDebugProcess();
		if(PlatformUtil.isMac()){
			if(!started && !isInstalling){
				InputStream input = null; 
				BufferedReader reader = null;
				try {
					ProcessBuilder pidPB = new ProcessBuilder();
					Process pidProcess = null;

					// The same builder, with the PATH already extended, is reused later for the
					// install script.
					pidPB.command(CHECK_IOS_REMOTE_DEBUG_PATH);
					setEnvironment(pidPB);
					pidProcess = pidPB.start();
					pidProcess.getOutputStream().flush();
					pidProcess.getOutputStream().close();
					Thread t = new Thread(new InputStreamRunnable(pidProcess.getErrorStream(),"check_iOS_remote_debug Error"));
					t.start();
							
					input = pidProcess.getInputStream();
					reader = new BufferedReader(new InputStreamReader(input));
					String line = null;
					boolean installed = false;
					while ((line = reader.readLine()) != null) {
						// The check script prints a line like "ios-webkit-debug-proxy 1.8.8",
						// which becomes ["1","8","8"]; installed is set when the parts, compared in
						// order, are above 1.8.1. A non-numeric part throws
						// NumberFormatException, which is caught below, so neither install nor
						// restart happens.
						if(StringUtil.isNotBlank(line) && line.contains("ios-webkit-debug-proxy")){
							line = line.replace("ios-webkit-debug-proxy", "").trim();
							String [] versions = line.split("\\.");
							int version;
							// Traces: "2.0" sets installed at part 0; "1.7.9" stops at part 1 and
							// stays false; "1.8.1" passes parts 0 and 1, but 1 is not above 1 at
							// part 2, so it is false and the install runs. Two-part "1.8" also
							// ends false.
							for(int i = 0 ; i < versions.length;i++){
								String v = versions[i];
								version = Integer.valueOf(v);
								if(i==0){
									if(version > 1){
										installed = true;
										break;
									}
									if(version < 1){
										break;
									}
								}
								if(i==1){
									if( version > 8){
										installed = true;
										break;
									}
									if( version < 8){
										break;
									}
								}
								if(i==2){
									if( version > 1){
										installed = true;
										break;
									}
								}
							}
							// Only the first line naming the proxy is parsed; later output of the
							// check script is ignored.
							break;
						}
					}
					// The check script's streams are closed before the same variables are reused
					// for the install script's output.
					close(input, reader);
					if(!installed){
						// Set before the install starts, so a start attempt made meanwhile returns
						// true instead of launching the proxy.
						isInstalling = true;
						pidPB.command(INSTALL_IOS_REMOTE_DEBUG_PATH);
						final Process process = pidPB.start();
						process.getOutputStream().flush();
						process.getOutputStream().close();
						Thread tt = new Thread(new InputStreamRunnable(process.getErrorStream(),"install_iOS_remote_debug Error"));
						tt.start();
						Job job = new Job("time out job") {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								process.destroy();
								isInstalling = false;
								return Status.OK_STATUS;
							}
						};
						job.setSystem(true);
						// 1,200,000 ms is 20 minutes; if the job fires, it destroys the install
						// process and clears isInstalling.
						job.schedule(1200000);
								
						input = process.getInputStream();
						reader = new BufferedReader(new InputStreamReader(input));
						line = null;
								
						// Blocks until the install output shows the marker line or ends, including
						// when the timeout job destroys the process.
						while ((line = reader.readLine()) != null) {
							if(StringUtil.isNotBlank(line)){
								if(line.contains("Listing devices on")){
									started = true;
									break;
								}
							}
						}
						isInstalling = false;
					}
					//安装结束
					startRemoteDebugProcess();
					// The finally block still closes the streams after this return.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						close(input, reader);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The reader is closed first, which also closes the wrapped stream; closing input again then
	 * has no effect under the Closeable contract. Either argument may be null.
	 */
	public static void close(InputStream input,BufferedReader reader) throws IOException{
		if (reader != null) {
			reader.close();
		}
		if (input != null) {
			input.close();
		}
	}
	
	
	/**
	 * Kills every matching proxy first, so the new start does not run alongside an old instance.
	 */
	public static void restartRemoteDebug() {
		killRemoteDebug();
		startRemoteDebug();
	}

	public static void killRemoteDebug() {
		if (REMOTE_DEBUG_PROCESS != null) {
			REMOTE_DEBUG_PROCESS.destroy();
			REMOTE_DEBUG_PROCESS = null;
		}
		try {
			if (PlatformUtil.isWindows()) {
				String pName = "ios-webkit-debug-proxy.exe";
				// wmic lists the executable path and handle of each process with this caption. Its
				// output is decoded as GBK and lowercased before matching.
				Process process = Runtime.getRuntime().exec(
						"wmic process where caption='" + pName + "' get executablePath,handle");
				process.getOutputStream().flush();
				process.getOutputStream().close();
				Thread tt = new Thread(new InputStreamRunnable(process.getErrorStream(),"wmic iOS_remote_debug Error"));
				tt.start();
				Scanner in = new Scanner(process.getInputStream(), "GBK");
				String line = null;

				while (in.hasNextLine()) {
					line = in.nextLine();
					if (StringUtil.isBlank(line)) {
						continue;
					}
					line = line.toLowerCase();
					if (line.contains(pName)) {
						File exeFile = new File(LAUNCHER_DIR,"tools/debug/" + pName);
						// 路径大小写不敏感
						String exeFilePath = exeFile.getAbsolutePath();
						exeFilePath = exeFilePath.toLowerCase();
						// Only copies under this launcher's tools/debug are killed. For example,
						// "<launcher>\tools\debug\ios-webkit-debug-proxy.exe   1234", lowercased,
						// loses its path prefix and trims to "1234", which is passed to Taskkill
						// /F.
						if (line.startsWith(exeFilePath)) {
							line = line.replace(exeFilePath, "");
							line = line.trim();// 仅保留pid值
							Runtime.getRuntime().exec("Taskkill /pid " + line + " /F");
						}
					}
				}
				in.close();
				process.destroy();
			} else if (PlatformUtil.isMac()) {

				// awk prints the second ps column, the PID, for every line grep matched, the grep
				// process itself included; processPID then decides by working directory whether to
				// kill each one.
				List<String> pidCMDS = new ArrayList<>();
				pidCMDS.add("sh");
				pidCMDS.add("-c");
				pidCMDS.add("ps aux | grep ios_webkit_debug_proxy | awk '{print $2}'");
				ProcessBuilder pidPB = new ProcessBuilder(pidCMDS);
				Process pidProcess = pidPB.start();
				pidProcess.getOutputStream().flush();
				pidProcess.getOutputStream().close();
				Thread tt = new Thread(new InputStreamRunnable(pidProcess.getErrorStream(),"ps iOS_remote_debug Error"));
				tt.start();
				Scanner pidIn = new Scanner(pidProcess.getInputStream());
				while (pidIn.hasNextLine()) {
					String pid = pidIn.nextLine();
					if (StringUtil.isBlank(pid)) {
						continue;
					}
					processPID(pid);
				}
				pidIn.close();
				pidProcess.destroy();
				pidPB.directory();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mac only: prepends /usr/local/bin/ to the child's PATH. For example, "/usr/bin:/bin" becomes
	 * "/usr/local/bin/:/usr/bin:/bin", and a missing PATH becomes just "/usr/local/bin/".
	 */
	public static void setEnvironment(ProcessBuilder pb) {
		if(PlatformUtil.isMac()){
			Map evMap =pb.environment();
			Object o=evMap.get("PATH");
			String pValue = "";
			if(o!=null){
				pValue= o.toString();
				pValue = new StringBuilder("/usr/local/bin/:").append(pValue).toString();
			}else{
				pValue = "/usr/local/bin/";
			}
			evMap.put("PATH", pValue);
		}
		
	}

	/**
	 * lsof lists the open files of the PID, and awk prints the ninth column of the row whose
	 * fourth column is cwd, the working directory. The PID is killed with kill -9 if that
	 * directory, lowercased, contains either name tested below, or in any case in development
	 * mode.
	 */
	public static void processPID(String pid) throws Exception {
		List<String> pathCMDS = new ArrayList<>();
		pathCMDS.add("sh");
		pathCMDS.add("-c");
		pathCMDS.add("lsof -p " + pid + " | awk '$4 == \"cwd\" { print $9 }'");
		ProcessBuilder pathPB = new ProcessBuilder(pathCMDS);
		Process pathProcess = pathPB.start();
		pathProcess.getOutputStream().flush();
		pathProcess.getOutputStream().close();
		Thread tt = new Thread(new InputStreamRunnable(pathProcess.getErrorStream(), "lsof Error"));
		tt.start();
		Scanner pathIN = new Scanner(pathProcess.getInputStream());
		while (pathIN.hasNextLine()) {
			String line = pathIN.nextLine();
			if (StringUtil.isBlank(line)) {
				continue;
			}
			if (line.toLowerCase().contains("hbuilder") || line.toLowerCase().contains("rcp")
					|| Platform.inDevelopmentMode()) {// 开发
				Runtime.getRuntime().exec("kill -9 " + pid);
			}
		}
		pathIN.close();
		pathProcess.destroy();
		pathPB.directory();
	}
	
	/**
	 * A non-blank argument always replaces ADB_PATH. A blank one fills ADB_PATH only when it is
	 * blank, with the custom path first and then the bundled one; for example, null with both
	 * ADB_PATH and CUSTOM_ADB_PATH blank gives ADB_PATH_32.
	 */
	public static void setAdbPath(String path){
		if(StringUtil.isNotBlank(path)){
			ADB_PATH = path;
		}else if(StringUtil.isBlank(ADB_PATH)){
			if(StringUtil.isNotBlank(CUSTOM_ADB_PATH)){
				ADB_PATH = CUSTOM_ADB_PATH;
			}else{
				ADB_PATH = ADB_PATH_32;
			}
		}
	}
	
	/**
	 * The blocking form: on Windows it returns the running-adb triple from getRunningAdb.
	 */
	public static String[] setADB(String path){
		return setADB(path,false);
	}
	
	/**
	 * A blank path gets a fallback only when the current ADB_PATH lies outside the launcher dir
	 * and, with a custom path set, outside that path too; otherwise path stays blank and
	 * setAdbPath keeps the current value. Returns null on Mac, on the Windows init path, or on any
	 * error.
	 */
	public static String[] setADB(String path,boolean isInit){

		try{
			String installDir = LAUNCHER_DIR.getAbsolutePath();
			if(StringUtil.isBlank(path)){
				if(StringUtil.isNotBlank(CUSTOM_ADB_PATH)){
					if(!ADB_PATH.startsWith(installDir)  && !ADB_PATH.startsWith(CUSTOM_ADB_PATH)){
						path = CUSTOM_ADB_PATH; 
					}
				}
				else{
					if(!ADB_PATH.startsWith(installDir)){
						path = ADB_PATH_32;
					}
				}
			}
			if(PlatformUtil.isMac()){
				setAdbPath(path);
				return null;
			}else{
				if(isInit){
					final String fPath = path;
					new Thread(new Runnable(){
						public void run(){
							// Runs off the calling thread, so the netstat and wmic calls do not
							// delay init; its result is discarded.
							getRunningAdb(fPath);
						}
					}).start();
					return null;//不阻塞主线程
				}else{
					return getRunningAdb(path);
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * With no PID listening on 5037, the given path is used. Otherwise, if the process's
	 * executable name contains "adb" and its path was found, that running adb's path is adopted.
	 * Returns {pid, exeName, adbPath}, and the last two may be null.
	 */
	public static String[] getRunningAdb(String path){
		
		String pid = getADBPID();
		if(StringUtil.isBlank(pid)){
			setAdbPath(path);
			return null;
		}
		String[] adbPaths = getAdbByPid(pid);
		String adbPath = adbPaths[1];
		String exeName = adbPaths[0];
		if(StringUtil.isNotBlank(exeName) && exeName.contains("adb")){
			if(StringUtil.isNotBlank(adbPath)){
				setAdbPath(adbPath);
			}else{
				setAdbPath(path);
			}
		}else{
			setAdbPath(path);
		}
		return new String[]{pid,exeName,adbPath};
	}
	
	/**
	 * Returns "" on Mac, so getRunningAdb takes the given path there. On Windows it returns null
	 * when no line matches or the command fails.
	 */
	public static String getADBPID(){
		//mac 下默认认为路径是正确的
		if(PlatformUtil.isMac()){
			return "";
		}
		String pid = null;
		try {
			// findstr keeps every line containing 5037 anywhere, so the "listening" test below
			// picks the server row. For example, "tcp  <local>:5037  <remote>  listening  4321"
			// splits into tokens whose last one, "4321", is the PID.
			Process process = Runtime.getRuntime().exec("cmd /c netstat -ano | findstr 5037");
			Thread t = new Thread(new InputStreamRunnable(process.getErrorStream(),"Netstat Error"));
			t.start();
			process.getOutputStream().flush();
			process.getOutputStream().close();
			Scanner in = new Scanner(process.getInputStream(), "GBK");
			String line = null;
			
			while (in.hasNextLine()) {
				line = in.nextLine();
				if (StringUtil.isBlank(line)) {
					continue;
				}
				line = line.toLowerCase();
				line = line.trim();
				if(line.contains("listening")){
					String[] splits = line.split(" ");
					pid = splits[splits.length - 1];
					break;
				}
			}
			
			in.close();
			process.destroy();
			return pid;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return pid;
	}
	
	/**
	 * Each non-header wmic row is lowercased and split on spaces; the first token is taken as the
	 * caption and the last as the executable path. A row is kept only if that path exists, and
	 * later rows overwrite earlier ones; both elements stay null when no row qualifies.
	 */
	public static String[] getAdbByPid(String pid){
		
		String[] runningAdb = new String[2];
		try {
			Process process = Runtime.getRuntime().exec("wmic process where handle='"+pid+"' get executablePath,caption");
			Thread t = new Thread(new InputStreamRunnable(process.getErrorStream(),"Wmic Error"));
			t.start();
			process.getOutputStream().flush();
			process.getOutputStream().close();
			Scanner in = new Scanner(process.getInputStream(), "GBK");
			String line = null;
			while (in.hasNextLine()) {
				line = in.nextLine();
				
				if(line!=null)
					line = line.trim();
				if (StringUtil.isBlank(line)) {
					continue;
				}
				
				line = line.toLowerCase();
				String[] splits = line.split(" ");
				String exeName = splits[0];
				// Skips the header row, whose first column is "Caption", lowercased here.
				if("caption".equals(exeName)){
					continue;
				}
				String path = splits[splits.length - 1];
				File aFile = new File(path);
				if(aFile.exists()){
					path = aFile.getAbsolutePath();
					runningAdb[0] = exeName;
					runningAdb[1] = path;
				}
			}
			in.close();
			process.destroy();
			return runningAdb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return runningAdb;
	}
	
	/**
	 * A non-blank path that is not an existing regular file is ignored, leaving every setting
	 * unchanged. A valid one is stored in absolute form and becomes the current adb. A blank one
	 * clears the custom path and calls setADB, which on Windows checks for a running adb
	 * synchronously.
	 */
	public static void setCustomADBPath(String path){
		path = path.trim();
		if(StringUtil.isNotBlank(path)){
			File file = new File(path);
			if(!file.exists() || !file.isFile()){
				return;
			}
			path = file.getAbsolutePath();
		}
		try{
			if(StringUtil.isNotBlank(path)){
				CUSTOM_ADB_PATH = path;
				setAdbPath(path); 
			}else{
				CUSTOM_ADB_PATH = "";
				setADB(null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getCustomADBPath(){
		return CUSTOM_ADB_PATH;
	}
	
	/**
	 * Creates appDataDir/run_tmp/ on first use; the mkdirs result is not checked.
	 */
	public static String getTmpPath() {
		String tmpPath = LanguageServer.appDataDir + "/run_tmp/";
		File tmp = new File(tmpPath);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		return tmpPath;
	}
	/**
	 * The message goes both to stdout and to the workbench status line; status-line errors are
	 * printed, not thrown.
	 */
	public static void showStatusLine(String message) {
		try {
			System.out.println(message);
			Workbench.showStatusMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null when the zip has no entry with exactly this name.
	 */
	public static File getFileByEntryName(String fileName,ZipFile zipfile) throws IOException, FileNotFoundException{
		ZipEntry entry = zipfile.getEntry(fileName);
		return getFileByZipEntry(zipfile, entry);
	}
	/**
	 * Writes the entry to the same relative path under the temp dir, replacing any existing file,
	 * in 1024-byte chunks. Returns null for a null entry.
	 */
	public static File getFileByZipEntry(ZipFile zipfile,ZipEntry entry) throws IOException, FileNotFoundException{
		
		if(entry == null){
			return null;
		}
		String tmpPath = LauncherTools.getTmpPath();
		File file = new File(tmpPath,entry.getName());
		String basePath = new File(tmpPath).getCanonicalPath();
		// Rejects names that resolve outside the temp dir before anything is written: "../x"
		// resolves to the temp dir's parent, which does not start with the base path plus a
		// separator, so IOException is thrown.
		if(!file.getCanonicalPath().startsWith(basePath + File.separator)){
			throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
		}
		InputStream input = zipfile.getInputStream(entry);
		
		if(!file.getParentFile().exists() || !file.getParentFile().isDirectory()){
			file.getParentFile().mkdirs();
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		int length = -1;
		byte buffer[] = new byte[1024];
		while(true){
			length = input.read(buffer);
			if(length == -1){
				break;
			}
			bos.write(buffer, 0, length);
		}
		bos.close();
		input.close();
		
		return file;
	}
	
	/**
	 * Returns the first entry, in the zip's own order, whose name starts with startWith and ends
	 * with endWidth, or null when none does.
	 */
	public static ZipEntry getZipEntry(ZipFile zipfile,String startWith,String endWidth){
		
		Enumeration<? extends ZipEntry> en = zipfile.entries();
		ZipEntry entry = null;
		while(en.hasMoreElements()){
			entry = en.nextElement();
			if(entry == null){
				continue;
			}
			String entryName = entry.getName();
			if(StringUtil.isNotBlank(entryName) && entryName.startsWith(startWith) && entryName.endsWith(endWidth)){
				return entry;
			}
		}	
		return null;
	}
}

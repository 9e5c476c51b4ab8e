/*
 * Drives iOS simulators through the xcrun and simctl command-line tools, so that a debug base app
 * can be installed, launched, fed project files and have its log read back into the console.
 * Simulators are found by parsing `simctl list devices` output. `connect` must run before anything
 * that touches app files, because the app's data container is located under the chosen device's
 * UUID. Project output is copied straight into that container, and small marker files (an XML
 * refresh file, JSON update lists, a reset file) tell the running app what changed. Background
 * Eclipse jobs check that the app is still running and poll the log file once a second.
 */
package com.prirovio.launcher.core.ios_sim;

import com.google.gson.JsonArray;
import com.prirovio.core.Platform;
import com.prirovio.core.plist.PListParserFactory;
import com.prirovio.core.utils.FileUtil;
import com.prirovio.core.utils.IOUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Project;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.IMobileListener;
import com.prirovio.launcher.core.IPrintlnable;
import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;
import com.prirovio.launcher.core.iphone.jna.idevice.win.WinDeviceLibrary;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class IOSSimulatorLauncher implements ILauncher {

	/**
	 * Shared by every instance and set once any device line is parsed; nothing here resets it, so
	 * later `listeningDeviceList` calls return at once.
	 */
	private static boolean isLoaded=false;
	
	// Xcode保存位置
	private static final String[] XCODES = { "/Applications/Xcode.app/Contents/MacOS/Xcode",
			"/Applications/Xcode-Beta.app/Contents/MacOS/Xcode", "/Applications/Xcode-beta.app/Contents/MacOS/Xcode",
			"/Applications/Xcode Beta.app/Contents/MacOS/Xcode", "/Applications/Xcode beta.app/Contents/MacOS/Xcode",
			"/Applications/Xcode-Bast.app/Contents/MacOS/Xcode", "/Applications/Xcode-bast.app/Contents/MacOS/Xcode",
			"/Applications/Xcode Bast.app/Contents/MacOS/Xcode",
			"/Applications/Xcode bast.app/Contents/MacOS/Xcode" };
	/**
	 * Each simulator command runs as `xcrun <args>` through `executeXCRUNCommand`.
	 */
	private static final String XCRUN = "xcrun";
	private static final String SIMCTL = "simctl";

	/**
	 * Receives device connect and disconnect events; when it also implements IPrintlnable it is
	 * the only console output, so messages are dropped if it is null or of another type.
	 */
	private IMobileListener listener = null;

	/**
	 * Called once per non-empty output line; the value returned for the last line becomes the
	 * result of `executeXCRUNCommand`.
	 */
	interface IConsoleLineReader {
		public boolean readLine(String line) throws OperateException;
	};

	/**
	 * Lazily filled from the `user.home` system property and kept for the life of the class.
	 */
	private static String user_home_path = "";

	/**
	 * Set by `connect`; `getAppDataPath` and `checkStatus` read its UUID, so `connect` must run
	 * first.
	 */
	private Mobile targetMobile = null;
	/**
	 * Cached app container folder with a trailing slash; once found, it is reused for every later
	 * call, whatever app is passed.
	 */
	private String dataFilePath;

	/**
	 * Asks `xcode-select -p` for the developer directory and appends the Simulator app path to it;
	 * returns an empty string if the command fails or prints nothing.
	 */
	private String getSimulatorApp() {
		String xcodePath = "";
		try {
			Process pro = Runtime.getRuntime().exec("xcode-select -p");
			xcodePath = IOUtil.read(pro.getInputStream());
			if (StringUtil.isNotEmpty(xcodePath)) {
				xcodePath = xcodePath.trim() + "/Applications/Simulator.app";
			}
		} catch (IOException e) {
		}
		return xcodePath;
	}

	/**
	 * Returns true only when an output line of `xcrun --version` starts with "xcrun version 4"; a
	 * failure running the command is printed and counts as false.
	 */
	private boolean shouldOpenSimulatorAppSelf() {
		final boolean[] result = new boolean[1];
		result[0] = false;
		try {
			executeXCRUNCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws OperateException {
					if (line != null && line.trim().startsWith("xcrun version 4")) {
						result[0] = true;
					}
					return false;
				}
			}, "--version");
		} catch (OperateException e) {
			e.printStackTrace();
		}
		return result[0];
	}

	/**
	 * The toolchain counts as present if any known Xcode path exists, or failing that, if the
	 * Simulator app under the `xcode-select` path exists. It then runs `xcrun --version` and fails
	 * if any output line reports "command not found". If xcrun cannot be started at all, the
	 * IOException surfaces as an OperateException instead.
	 */
	@Override
	public boolean checkDriver() throws OperateException {
		boolean exist = false;
		for (String xcode : XCODES) {
			if (new File(xcode).exists()) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			String app = getSimulatorApp();
			if (StringUtil.isEmpty(app) || !new File(app).exists()) {
				return false;
			}
		}
		final boolean[] result = { true };
		executeXCRUNCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws OperateException {
				if (line.contains("command not found")) {
					result[0] = false;
				}
				return false;
			}
		}, "--version");
		return result[0];
	}

	/**
	 * Records the device for later path lookups. Because only one simulator may run at a time,
	 * every other running simulator is stopped through the manager before `instruments -w` boots
	 * this one by UUID. After that, Simulator.app is opened explicitly when
	 * `shouldOpenSimulatorAppSelf` says so.
	 */
	@Override
	public void connect(Mobile machine) throws OperateException {
		targetMobile = machine;	
		
		//关闭已连接的模拟器（只能同时启动一个模拟器）
		List<Mobile> mobiles=LauncherCore.getMachineList(Platform.IOS_SIMULATOR, DefaultMobileManager.MobileStatus.RUNNING);
		for(Mobile mobile:mobiles){
			if(mobile.equals(machine)){
				continue;
			}
			DefaultMobileManager.getInstance().stoped(mobile.getProject(), mobile);
		}
		
		executeXCRUNCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws OperateException {
				return false;
			}
		}, "instruments", "-w", machine.getUuid());
		if (shouldOpenSimulatorAppSelf()) {
			try {
				String simApp = getSimulatorApp();
				if (StringUtil.isEmpty(simApp)) {
					// With no path from xcode-select, `open -a` is given the bare app name and
					// resolves it itself.
					simApp = "Simulator";
				}
				System.err.println("open -a " + simApp);
				Runtime.getRuntime().exec(new String[] { "open", "-a", simApp });
			} catch (Throwable t) {

			}
		}
	}

	@Override
	public boolean isAppExists(Apps app) throws OperateException {
		return false;
	}

	/**
	 * Installs the base app to whichever simulator is booted, then resolves its data container so
	 * that later pushes know where to write; the missing-base message depends on whether a custom
	 * base is in use.
	 */
	@Override
	public void installApplication(Apps app) throws OperateException {
		// 判断基座是否安装成功
		if (!new File(LauncherTools.IOS_SIMULATOR_BASE).exists()) {
			if(DefaultMobileManager.isCustom()){
				throw new OperateException("安装自定义基座App失败，失败原因：基座App丢失，请重新制作自定基座App");
			}else{
				throw new OperateException("安装HBuilder基座App失败，失败原因：基座App丢失，请重新从官网下载新的HBuilder");
			}
		}
		executeXCRUNCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws OperateException {
				return false;
			}
		}, "simctl", "install", "booted", LauncherTools.IOS_SIMULATOR_BASE);
		initAppDataPath(app);
	}

	/**
	 * Clears the app's www, log and shared debug folders inside the container; folders that don't
	 * exist are skipped.
	 */
	@Override
	public void deletePackage(Apps app) throws OperateException {
		String wwwDir = getWWWPath(app);
		File wwwFile = new File(wwwDir);
		if (wwwFile.exists() && wwwFile.isDirectory()) {
			FileUtil.deleteRecursively(wwwFile);
		}
		deleteLog(app);
		String debugPath=getDebugDir(app);
		File debugDir=new File(debugPath);
		if (debugDir.exists() && debugDir.isDirectory()) {
			FileUtil.deleteRecursively(debugDir);
		}
	}
	
	private void deleteLog(Apps app){
		String logDir=getLogDirPath(app);
		File logDirFile=new File(logDir);
		if (logDirFile.exists() && logDirFile.isDirectory()) {
			FileUtil.deleteRecursively(logDirFile);
		}
	}

	@Override
	public void pushPackage(Apps app) throws OperateException {
		String wwwDir = "";
		if(app.isNeedSendFlush() && app.getProject().isUniAppVue()){
			wwwDir =getDebugDir(app)+"www/";
		} else{
			wwwDir = getWWWPath(app);
		}
		String localPath = app.getProjectOutputDir();
		File wwwFile = new File(wwwDir);
		if (!wwwFile.exists() || !wwwFile.isDirectory()) {
			wwwFile.mkdirs();
		}

		// 递归遍历包目录，复制到设备www内部

		copyDirectiory(localPath, wwwFile.getAbsolutePath(), new File(localPath));
		if (app.isNeedSendFlush()) {
			String[] files = app.getProject().getCompileFiles();
			Set<String> sets = new HashSet<String>();
			if (files != null && files.length>0) {
				for (String f : files) {
					sets.add(f);
				}
				if(app.getProject().isUniAppVue()){
					wirteUniappUpdateFile(app,"/",sets);
				}else{
					wirteRefreshFile(app, null, sets);
				}
			} else{
				if(app.getProject().isUniAppVue()){
					wirteUniappUpdateFile(app,"/",sets);
				}
			}
		}else{
			wirteReSetFile(app);
		}
	}

	/**
	 * Recursively mirrors `sourceDir` into `targetDir`, skipping entries that
	 * `HMobileDeviceLauncher.isSpecName` flags relative to the project root; each level's target
	 * folder is created before its files are copied.
	 */
	private void copyDirectiory(String sourceDir, String targetDir, File project) {
		new File(targetDir).mkdirs();

		for (File file : new File(sourceDir).listFiles()) {
			if (!file.exists()) {
				continue;
			}
			String fname = file.getName();
			if(HMobileDeviceLauncher.isSpecName(project,file,true)){
				continue;
			}
			if (file.isFile()) {
				File sourceFile = file;
				File targetFile = new File(new File(targetDir).getAbsolutePath() + File.separator + fname);
				FileUtil.copyFile(sourceFile, targetFile);
			}
			if (file.isDirectory()) {
				String dir1 = sourceDir + "/" + fname;
				String dir2 = targetDir + "/" + fname;
				copyDirectiory(dir1, dir2, project);
			}
		}
	}

	/**
	 * The list of changed files is ignored; any change triggers a full `pushPackage`.
	 */
	@Override
	public void pushResources(Apps targetApp, String[] changeFiles) throws OperateException {
		pushPackage(targetApp);
	}

	@Override
	public void pushResource(Apps app, String resourcePath, String resourceRefPath, String targetPath) throws OperateException {
			String wwwDir = getWWWPath(app);
			if(app.isNeedSendFlush() && app.getProject().isUniAppVue()){
				wwwDir =getDebugDir(app)+(app.isNVueDebugFile(targetPath) ? "" : "www/");
			} else{
				wwwDir = getWWWPath(app);
			}
			if(targetPath.startsWith("/")){
				targetPath = targetPath.substring(1);
			}
			FileUtil.copyFile(new File(resourcePath), new File(wwwDir + targetPath));

			wirteRefreshFile(app, resourceRefPath, targetPath);
			checkStatus(app, resourcePath);
	}
	/**
	 * Asks the running app to restart by writing an XML command file named `.debug/.debug`, placed
	 * under the debug folder for isUniAppVue projects or under the app's www otherwise.
	 */
	@Override
	public void sendRestartCmd(Apps app) throws OperateException {
		String filePath="";
		if(app.getProject().isUniAppVue()){
			filePath = getDebugDir(app);
		} else{
			filePath = getWWWPath(app);
		}
		String rfilePath =filePath+ ".debug/.debug";
		StringBuffer content=new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		content.append("<root cmd=\"restart\">\n");
		
		content.append("</root>");
		try {
			File refreshFile=new File(rfilePath);
			if(refreshFile.exists()){
				refreshFile.delete();
			}
			if(!refreshFile.getParentFile().exists() || !refreshFile.getParentFile().isDirectory()){
				refreshFile.getParentFile().mkdirs();
			}
			FileUtils.writeStringToFile(new File(rfilePath), content.toString(), Charset.forName("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs in a background system job. A manifest.json change ends the job without checking
	 * anything. Otherwise, if no `simctl list devices` line contains the target UUID together with
	 * "booted", the listener is told the device disconnected. When the simulator is up but no
	 * process line contains the package name followed by a slash, the app is relaunched.
	 */
	public void checkStatus(final Apps app, final String resourcePath) {
		Job checkRunningJob = new Job("") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (resourcePath.endsWith("manifest.json")) {
					return Status.CANCEL_STATUS;
				}
				final boolean[] isRunning = new boolean[1];
				try {
					executeXCRUNCommand(new IConsoleLineReader() {
						@Override
						public boolean readLine(String line) throws OperateException {
							if (line.contains(targetMobile.getUuid()) && line.toLowerCase().contains("booted")) {
								isRunning[0] = true;
							}
							return false;
						}
					}, "simctl", "list", "devices");
				} catch (OperateException e2) {
					e2.printStackTrace();
				}
				// Without a listener, the job reports the stop but still goes on to the process
				// check.
				if (!isRunning[0]) {
					printlnToConsole("iOS 模拟器已停止运行，请重新运行真机调试...", new OperateException(null));
					if (listener != null) {
						listener.disConnected(targetMobile);
						return Status.CANCEL_STATUS;
					}
				}

				ProcessBuilder pidPB = null;
				Process pidProcess = null;
				Scanner pidIn = null;
				InputStream input = null;
				try {
					List<String> pidCMDS = new ArrayList<String>();
					pidCMDS.add("sh");
					pidCMDS.add("-c");
					// 包名作为位置参数传入，避免被shell解析
					pidCMDS.add("ps aux | grep \"$1\"");
					pidCMDS.add("sh");
					pidCMDS.add(app.getPackageName());
					pidPB = new ProcessBuilder(pidCMDS);
					pidProcess = pidPB.start();
					pidProcess.getOutputStream().flush();
					pidProcess.getOutputStream().close();
					input = pidProcess.getInputStream();
					pidIn = new Scanner(input);
					boolean appIsRunning = false;
					String line = null;
					while (pidIn.hasNextLine()) {
						line = pidIn.nextLine();
						// 当前只检查APP的包名包含在未尾加上/开头的，因为文件夹的包名也有可能出现（包含在version里）
						if (!StringUtil.isBlank(line) && line.contains(app.getPackageName() + "/")) {
							appIsRunning = true;
							break;
						}
					}
					if (!appIsRunning) {
						try {
							if(DefaultMobileManager.isCustom()){
								printlnToConsole("自定义基座App未启动，正在尝试重新启动...", null);								
							}else{								
								printlnToConsole("应用HBuilder未启动，正在尝试重新启动...", null);								
							}
							startApplication(app);
						} catch (OperateException e) {
							e.printStackTrace();
						}
					}
					// Closing here and again in finally is harmless, because `close` and
					// `Scanner.close` tolerate repeated calls.
					pidIn.close();
					close(null, pidProcess, input);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (pidIn != null) {
						pidIn.close();
					}
					close(null, pidProcess, input);
				}

				return Status.OK_STATUS;
			}
		};
		checkRunningJob.setUser(false);
		checkRunningJob.setSystem(true);
		checkRunningJob.schedule();
	}

	/**
	 * Expands the changed resource to every file that references it, then writes either the JSON
	 * update list for isUniAppVue projects or the XML refresh file.
	 */
	public void wirteRefreshFile(Apps app, String resourcePath, String targetPath) throws OperateException {
		Set<String> refrences=HMobileDeviceLauncher.getFileReference(app.getProject(),resourcePath);
		if(app.getProject().isUniAppVue()){
			wirteUniappUpdateFile(app,targetPath,refrences);
		} else{
			wirteRefreshFile(app, targetPath, refrences);
		}
	}
	@Override
	public void wirteRefreshFile(Apps app, String targetPath, Set<String> refrences) throws OperateException {
		String wwwDir = getWWWPath(app);
		StringBuffer content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		content.append("<root>\n");
		if (refrences != null && !refrences.isEmpty()) {
			for (String refrence:refrences) {
				if (refrence.startsWith("/")) {
					refrence = refrence.substring(1);
				}
				content.append("\t<item path=\"" + WinDeviceLibrary.escapeXmlAttr(refrence) + "\"/>\n");
			}
		} else {
			content.append("\t<item path=\"" + WinDeviceLibrary.escapeXmlAttr(targetPath) + "\"/>\n");
		}
		content.append("</root>");
		String rfilePath="";
		if(app.getProject().isUniAppVue()){
			rfilePath =getDebugDir(app)+ ".debug/.debug";
		}else{
			rfilePath = wwwDir + ".debug/.debug";
		}
		try {
			File refreshFile = new File(rfilePath);
			if (refreshFile.exists()) {
				refreshFile.delete();
			}
			if (!refreshFile.getParentFile().exists() || !refreshFile.getParentFile().isDirectory()) {
				refreshFile.getParentFile().mkdirs();
			}
			FileUtils.writeStringToFile(refreshFile, content.toString(), Charset.forName("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the paths as a JSON array to a new file named from the appid and the current
	 * millisecond, e.g. appid "A1" at 5000 ms gives `update/A15000.json`. Each call therefore adds
	 * a file instead of replacing one, unlike the single XML refresh file.
	 */
	private void wirteUniappUpdateFile(Apps app, String targetPath, Set<String> refrences) {
		if(!app.getProject().isUniAppVue()){
			return;
		}
		JsonArray array = new JsonArray();
		if (refrences != null && !refrences.isEmpty()) {
			for (String refrence:refrences) {
				if (refrence.startsWith("/")) {
					refrence = refrence.substring(1);
				}
				array.add(refrence);
			}
		} else {
			array.add(targetPath);
		}
		StringBuffer content = new StringBuffer();
		content.append(array.toString());
		String rfilePath = getDebugDir(app)+ "update/"+app.getAppid()+System.currentTimeMillis()+".json";
		try {
			File refreshFile = new File(rfilePath);
			if (refreshFile.exists()) {
				refreshFile.delete();
			}
			if (!refreshFile.getParentFile().exists() || !refreshFile.getParentFile().isDirectory()) {
				refreshFile.getParentFile().mkdirs();
			}
			FileUtils.writeStringToFile(refreshFile, content.toString(), Charset.forName("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Drops a `.reset` marker holding a fixed string into the debug folder, signalling a full
	 * first run rather than an incremental update.
	 */
	private void wirteReSetFile(Apps app) {
		System.out.println("************写第一次运行文件************");
		String fileName =getDebugDir(app)+ ".reset";
		String content = "HBuilderX";
		try {
			File refreshFile = new File(fileName);
			if (refreshFile.exists()) {
				refreshFile.delete();
			}
			if (!refreshFile.getParentFile().exists() || !refreshFile.getParentFile().isDirectory()) {
				refreshFile.getParentFile().mkdirs();
			}
			FileUtils.writeStringToFile(refreshFile, content.toString(), Charset.forName("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getWWWPath(Apps app) {
		return getAppDataFilePath(app) + "Documents/Pandora/apps/" + app.getAppid() + "/www/";
	}

	private static String getUserHomePath() {
		if (StringUtil.isBlank(user_home_path)) {
			user_home_path = System.getProperty("user.home");
		}
		return user_home_path;
	}
	
	/**
	 * Finds the app's data folder under the device's data directory. For devices whose name
	 * contains "ios 7", it uses the older Applications folder if present, otherwise the Containers
	 * layout. If the layout folder is missing, the lowercase "data" segment is retried as "Data".
	 * When no folder matches, `dataFilePath` stays as it was.
	 */
	private void initAppDataPath(Apps app) {
		boolean isIos7=false;
		if(targetMobile.getName().toLowerCase().contains("ios 7")){
			isIos7=true;
		}
		String dataApplicationPath = "";
		boolean isContainer = false;
		String appendPath="Containers/data/Application/";
		
		if(isIos7){				
			dataApplicationPath=getAppDataPath()+"Applications/";
			File file=new File(dataApplicationPath);
			if(!file.exists()){				
				dataApplicationPath=getAppDataPath()+appendPath;
				isContainer=true;
			}
		}else{			
			dataApplicationPath=getAppDataPath()+appendPath;
		}
		File file = new File(dataApplicationPath);
		if (!file.exists()) {
			String newAppendPath="Containers/Data/Application/";
			dataApplicationPath=dataApplicationPath.replace(appendPath, newAppendPath);
			file=new File(dataApplicationPath);
			if(!file.exists()){				
				return;
			}
		}
		
		

		File[] dirs = file.listFiles();
		Map<String, Object> map = null;
		Object object = null;
		String indentifer = "";

		// IOS7不读取plist，直接使用包名判断文件夹
		String plistName = ".com.apple.mobile_container_manager.metadata.plist";
		String pName="";
		String fName="";
		// In the older layout, a folder matches simply by containing an entry named after the
		// package. In the container layout, a folder matches when its metadata plist's
		// MCMMetadataIdentifier equals the app id, and a plist that fails to parse is skipped.
		if(isIos7 && !isContainer){
			pName = app.getPackageName();
			fName = pName;
		}else{			
			fName = plistName;
		}
		File dataFile = null;
		for (File dir : dirs) {
			if (dir.isDirectory()) {
				File plistFile = new File(dir, fName);
				if (plistFile.exists()) {
					if (isIos7 && !isContainer) {					
						dataFile = dir;
						break;
					}else {
						try {
							map = PListParserFactory.parse(plistFile);
							object = map.get("MCMMetadataIdentifier");
							if (object != null) {
								indentifer = object.toString();
								if (!StringUtil.isBlank(indentifer) && indentifer.equals(app.getId())) {
									dataFile = dir;
									break;
								}
							}
						} catch (IOException e) {
						}
					}
				}
			}
		}
		if (dataFile == null) {
			return; 
		}
		dataFilePath = dataFile.getAbsolutePath() + "/";
	}
	
	/**
	 * Resolves the container only while no path is cached; see the field for how the cache is
	 * shared.
	 */
	private String getAppDataFilePath(Apps app) {
		if(StringUtil.isBlank(dataFilePath)){					
			initAppDataPath(app);
		}
		return dataFilePath;
	}

	private String getAppDataPath() {
		return getUserHomePath() + "/Library/Developer/CoreSimulator/Devices/" + targetMobile.getUuid() + "/data/";
	}

	/**
	 * Deletes the old log folder before launching, so that log polling starts from a fresh file.
	 * It then launches the bundle id on the booted simulator and prints status lines, the final
	 * ones flagged as errors so that they stand out.
	 */
	@Override
	public void startApplication(Apps app) throws OperateException {
		if(DefaultMobileManager.isCustom()) {
			printlnToConsole("正在启动自定义基座App...",null);
		}else {
			printlnToConsole("正在启动应用HBuilder...",null);
		}
		deleteLog(app);
		executeXCRUNCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws OperateException {
				return false;
			}
		}, "simctl", "launch", "booted", app.getId());
		try {
			if(DefaultMobileManager.isCustom()) {
				boolean isFirstRunIosSim = false;
				if(isFirstRunIosSim){					
					printlnToConsole("模拟器调试并非打包，调试包是 HBuilder默认的测试包，权限、图标都不可自定义。只有在点菜单发行-App打包时才能自定义这些设置",new OperateException(null));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(DefaultMobileManager.isCustom()) {
			printlnToConsole("自定义基座App已启动（如未启动请手动启动模拟器上的自定义基座App）...",new OperateException(null));
		}else {
			printlnToConsole("应用HBuilder已启动（如未启动请手动启动模拟器上的HBuilder应用）...",new OperateException(null));
		}
		printlnToConsole("iOS模拟器功能少于真机基座，具体见：http://ask.vendor.example/article/35508",null);
	}

	@Override
	public void addLauncherListener(IMobileListener listener) {
		this.listener = listener;
	}

	/**
	 * Describes the bundled simulator base app with fixed identifiers, tied to the given project.
	 */
	@Override
	public Apps getTestApp(Project project) {
		return new Apps("io.dcloud.HBuilder","Pandora_simulator.app", "HBuilder", project, LauncherTools.IOS_SIMULATOR_BASE, LauncherTools.IOS_SIMULATOR_BASE_VERSION,"");
	}

	/**
	 * A non-null exception, even one with a null message, selects the error variant of the
	 * listener's print call; the exception acts only as that flag.
	 */
	public void printlnToConsole(String message, OperateException exception) {
		if (listener instanceof IPrintlnable) {
			IPrintlnable print = (IPrintlnable) listener;
			if(exception==null){				
				print.printlnToConsole(message);
			}else{			
				print.printlnToConsole(message,exception);
			}
		}
	}

	/**
	 * Parses each device line, e.g. with the header "-- iOS 12.1 --" setting the OS to "iOS 12.1",
	 * then the line "iPhone 8 (AB-12) (Shutdown)". The last parenthesis group is dropped, the
	 * remaining one gives UUID "AB-12", and the name becomes "iPhone 8 (iOS 12.1)". Every parsed
	 * device is announced to the listener, but it is only registered when neither `equals` nor
	 * UUID matches an already known simulator.
	 */
	@Override
	public void listeningDeviceList() {
		if(isLoaded){
			return;
		}
		Job listenSimulatorDeviceThread = new Job("正在检测模拟器，请稍后...") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					if (!checkDriver()) {
						return Status.CANCEL_STATUS;
					}
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					final List<Mobile> simulators = new ArrayList<Mobile>();
					final String[] osVersion = new String[1];
					executeXCRUNCommand(new IConsoleLineReader() {

						@Override
						public boolean readLine(String line) throws OperateException {
							if (line.startsWith("-- ") && line.endsWith(" --") && !line.contains("Unavailable:")
									&& line.length() > 6) {
								osVersion[0] = line.substring(3, line.length() - 3).trim();
							}
							if (line.contains("(") && line.contains(")")&& !line.contains("runtime profile not found")) {
								isLoaded=true;
								int bindex = line.lastIndexOf("(");
								line = line.substring(0,bindex);
								bindex=line.lastIndexOf("(");
								int eindex = line.lastIndexOf(")");
								if (eindex > bindex) {
									String name = line.substring( 0,bindex).trim();
									if (StringUtil.isNotBlank(osVersion[0])) {
										name += " (" + osVersion[0] + ")";
									}
									String devicesID = line.substring(bindex+1, eindex);
									Mobile m = new Mobile(name, "/icons/ios_sim.png");
									m.setUuid(devicesID);
									m.setPlatform(Platform.IOS_SIMULATOR);
									if (listener != null) {
										listener.connected(m);
									}
									simulators.add(m);
								}
							}
							return false;
						}
					}, "simctl", "list", "devices");
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					List<Mobile> mobileList=LauncherCore.getSimulatorList();
					for(Mobile m:simulators){
						if(!mobileList.contains(m)){							
							if(!isExistMobile(m,mobileList)){
								LauncherCore.addSimulator(m);
							}
						}
					}
				} catch (OperateException e) {
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}
		};
		listenSimulatorDeviceThread.setUser(false);
		listenSimulatorDeviceThread.setSystem(true);
		listenSimulatorDeviceThread.schedule();
	}

	/**
	 * Matches by UUID alone, skipping null entries; a null `mobile` is never found.
	 */
	private boolean isExistMobile( Mobile mobile, List<Mobile> mobileList) {
		boolean isExist=false;
		if(mobile==null){
			return isExist;
		}
		for(Mobile mobi:mobileList){
			if (mobi != null) {
				if(mobile.getUuid().equals(mobi.getUuid())){
					isExist=true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * Tries a plain delete first; if the path still exists, such as a non-empty folder, it falls
	 * back to `rm -rf` and waits for it. An interrupt restores the thread's flag. A refresh notice
	 * is written either way.
	 */
	@Override
	public void deleteResource(Apps app, String resourceRefPath, String targetPath)
			throws OperateException {
		String wwwDir = getWWWPath(app);
		if(targetPath.startsWith("/")){
			targetPath=targetPath.substring(1);
		}
		try {
			File tFile=new File(wwwDir + targetPath);
			tFile.delete();
			if(tFile.exists()){
				String[] cmd = { "rm", "-rf", wwwDir + targetPath };
				Process process=Runtime.getRuntime().exec(cmd);
				process.getOutputStream().flush();
				process.getOutputStream().close();
				process.waitFor();
				process.destroy();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		wirteRefreshFile(app, resourceRefPath, targetPath);
		
	}

	


	/**
	 * Runs `xcrun` with the given arguments, merges stderr into stdout and closes stdin, so that
	 * the tool cannot wait for input. The call blocks until output ends, feeding each non-empty
	 * line to `lineReader`. A start or read failure is rethrown as an OperateException.
	 */
	private boolean executeXCRUNCommand(IConsoleLineReader lineReader, String... command) throws OperateException {
		List<String> commands = new ArrayList<String>();
		commands.add(XCRUN);
		commands.addAll(Arrays.asList(command));
		ProcessBuilder pb = new ProcessBuilder(commands.toArray(new String[commands.size()]));
		pb.redirectErrorStream(true);
		BufferedReader reader = null;
		Process process = null;
		InputStream is = null;
		boolean result = false;
		try {
			process = pb.start();
			process.getOutputStream().flush();
			process.getOutputStream().close();
			is = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// 当数据流多了，这里的换行数据就很多，这里做一下空判断
				if (StringUtil.isEmpty(line)) {
					continue;
				}
				result = lineReader.readLine(line);
			}

			close(reader, process, is);
			return result;
		} catch (IOException e) {
			throw new OperateException(e.getMessage());
		} finally {
			close(reader, process, is);
		}
	}

	/**
	 * Closes each resource independently, so that one failure does not stop the rest; the process
	 * is destroyed as well.
	 */
	public void close(BufferedReader reader, Process process, InputStream is) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (process != null) {
			process.destroy();
		}
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String getLogDirPath(Apps app){
		return getAppDataFilePath(app) + "Documents/Pandora/apps/" + app.getAppid() + "/log/";
	}
	private String getDebugDir(Apps app){
		return getAppDataFilePath(app) + "Documents/Pandora/apps/.debug/";
	}

	/**
	 * Cleared by `getApplicationLog` and set by `clearApplicationLog`; the polling job and
	 * `readFile` check it between steps so that they stop promptly.
	 */
	boolean isStoped=false;
	Job logJob;
	/**
	 * Cancels any previous poller and starts a job that reads new log output, then reschedules
	 * itself every 1000 ms until it is cancelled or stopped. Only one poller is active per
	 * launcher.
	 */
	@Override
	public void getApplicationLog(Apps app) throws OperateException {
		if(logJob!=null){
			logJob.cancel();
		}
		isStoped=false;
		logJob= new Job("获取日志") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if(monitor.isCanceled() || isStoped){
						return Status.CANCEL_STATUS;
					}
					readFile(getLogDirPath(app),getLogFileName());
					if(monitor.isCanceled() || isStoped){
						return Status.CANCEL_STATUS;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}finally{
					// Rescheduling is in finally, but stops once the job is cancelled or isStoped
					// is set.
					if(!monitor.isCanceled() && !isStoped){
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
	 * Stops polling by cancelling the job and setting the flag; the flag also stops a read that is
	 * already in progress.
	 */
	@Override
	public void clearApplicationLog(Apps app) throws OperateException {
		if(logJob!=null){			
			logJob.cancel();
		}
		isStoped=true;
	}
	@Override
	public void stopApplication(Apps app) throws OperateException {
	}

	@Override
	public List<Mobile> getMachineList() {
		return null;
	}
	/**
	 * The first log file name; `readFile` can switch to a new name announced at the end of a full
	 * file.
	 */
	String defaultName="hb.log";
	String currentFileName="";
	
	/**
	 * True only when the file exists and the name is the current log name. Asking for the default
	 * name resets the current name to it, and any other name returns false.
	 */
	public boolean checkLogFile(String rootPath,String name) {
		boolean result=false;
		if(StringUtil.isBlank(name)){
			return result;
		}
		if(!name.equals(getLogFileName())){
			if(name.equals(defaultName)){				
				setLogFileName(defaultName);
			}else{
				return result;
			}
		}
		result= new File(rootPath+name).exists();
		return result;
	}
	
	/**
	 * Byte offset already printed from the current log file; it is reset to 0 when the file is
	 * replaced.
	 */
	int currentIndex = 0;
	/**
	 * Prints the bytes added since `currentIndex`. When the file exceeds 9216 bytes minus the name
	 * length, the bytes after the last CRLF are examined. If they start and end with four 0xFF
	 * bytes, the bytes between them are the next log file's name, so they are left out of the
	 * output. In that case the file is deleted after printing, and reading restarts at offset 0.
	 */
	public synchronized void readFile(final String rootPath,final String name) {
		if (!checkLogFile(rootPath, name)) {
			return;
		}
		File file = new File(rootPath +name);
		try {
			if(isStoped){
				return;
			}
			String fp="file:///";
			String wp="/Documents/Pandora/apps/HBuilder/www/";
			int wpLength=wp.length();
			byte[] logBytes = FileUtils.readFileToByteArray(file);
			if(isStoped){
				return;
			}
			if(logBytes==null){
				return;
			}
			byte[] pbyte=null;
			boolean isCompleted=false;
			int length = logBytes.length;
			int pl = 0;
			boolean needDelete = false;
			String newFileName="";
			if (logBytes.length > 9216-getLogFileName().length()) {
				List<Byte> fnameByteList = new ArrayList<Byte>();
				for (int i = logBytes.length - 1; i > 0; i--) {
					if (i > 0 && logBytes[i] == '\n' && logBytes[i - 1] == '\r') {
						break;
					}
					pl++;
					fnameByteList.add(logBytes[i]);
				}
				int size = fnameByteList.size();
				// The list was filled from the end of the file backward, so index 0 is the last
				// byte; the inner copy runs backward again to restore the name's byte order.
				if (size > 8 && fnameByteList.get(0) == -1 && fnameByteList.get(1) == -1 && fnameByteList.get(2) == -1
						&& fnameByteList.get(3) == -1 && fnameByteList.get(size - 1) == -1
						&& fnameByteList.get(size - 2) == -1 && fnameByteList.get(size - 3) == -1
						&& fnameByteList.get(size - 4) == -1) {
					byte[] fnameByte = new byte[fnameByteList.size() - 8];
					int i = 0;
					for (int j = fnameByteList.size() - 5; j > 3; j--) {
						fnameByte[i] = fnameByteList.get(j);
						i++;
					}
					if (fnameByte.length > 0) {
						isCompleted=true;
						newFileName=new String(fnameByte);
						needDelete = true;
					}
				}
			}
			
			if(isStoped){
				return;
			}
			int unReadLen=logBytes.length-currentIndex;
			// Example: if 60 of 100 bytes were read and there is no trailer, bytes 60..99 are
			// taken. When the file shrank below the offset, the whole file is printed again.
			if (currentIndex != 0 || pl >= 1) {
				if(unReadLen>=0){					
					pbyte = new byte[unReadLen];
					for (int i = currentIndex; i < length-pl; i++) {
						pbyte[i-currentIndex] = logBytes[i];
					}
				}else{
					pbyte=logBytes;
				}
			}else{
				pbyte=logBytes;
			}
				
			if(isCompleted){
				currentIndex=0;
			}else{
				currentIndex=logBytes.length;
			}
			if(isStoped){
				return;
			}
			String logContent=new String(pbyte);
			String[] logs = logContent.split("\r\n");
			
			int l = logs.length - 1;
			// An unfinished last line, e.g. "abc" with no CRLF, is withheld, and the offset moves
			// back 3 bytes so that the next poll reads it whole.
			if (l > -1 && !logContent.endsWith("\r\n")) {
				if(StringUtil.isNotBlank(logs[l])){
					int bl = logs[l].getBytes().length;
					if (currentIndex > bl) {
						currentIndex -= bl;
						logs[l] = "";
					}
				}
			}
			if(isStoped){
				return;
			}
			for (String log : logs) {
				if(StringUtil.isBlank(log)){
					continue;
				}
				// Lines containing four Unicode replacement characters, which are undecodable
				// bytes, are dropped, as are Vue/weex lines.
				if(log.contains("\ufffd\ufffd\ufffd\ufffd")){
					continue;
				}
				if(log.contains("Vue") && log.contains("weex")){
					continue;
				}
				log=HMobileDeviceLauncher.transSourceMapLog(log,sourceMap);
				
				String prefix="at uni-app:///";
				int pindex=log.indexOf(prefix);
				if(pindex>0){					
					String startSrt=log.substring(0,pindex+3);
					String endStr=log.substring(pindex+prefix.length());
					String qpstr="?";
					String cpstr=":";
					int qpindex=endStr.indexOf(qpstr);
					int cpindex=endStr.indexOf(cpstr);
					if(qpindex>0 && cpindex>0){						
						endStr=endStr.substring(0,qpindex)+endStr.substring(cpindex);
						log=startSrt+endStr;
					}
				}
				
				if(log.startsWith("[ERROR] :")){
					int findex=log.indexOf(fp);
					int windex=log.indexOf(wp);
					if(findex>0 && windex>0){						
						String tmp = log.substring(findex, windex+wpLength);
						log=log.replace(tmp,"");
						log=log.replace("filename:","file name:");
						log=log.replace("lineno:","line no:");
					}
					printlnToConsole(log, new OperateException(null));
				}else{					
					printlnToConsole(log, null);
				}
			}
			// After a trailer naming a new file, the old file is removed and later polls read the
			// named file.
			if(needDelete){
				FileUtil.deleteRecursively(file);
				if(StringUtil.isNotBlank(newFileName)){
					setLogFileName(newFileName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getLogFileName() {
		if(StringUtil.isBlank(currentFileName)){
			currentFileName=defaultName;
		}
		return currentFileName;
	}
	private void setLogFileName(String fname) {
		currentFileName=fname;
	}
	/**
	 * Only stored here for callers through the getter and the interface setter.
	 */
	private boolean isNeedWarnCache;
	public boolean isNeedWarnCache() {
		return isNeedWarnCache;
	}
	@Override
	public void setNeedWarnCache(boolean b) {
		this.isNeedWarnCache=b;
	}

	@Override
	public Map<String, List<RemoteDebugObject>> getRemoteDebugUrls(Mobile mobile) throws OperateException {
		return null;
	}

	@Override
	public String testIp(List<String> ips) throws OperateException {
		return null;
	}

	@Override
	public void debugApplication(Apps app, String proxyip) throws OperateException {
		
	}
}

/*
 * Drives one run or debug session of a mobile app project on a phone or simulator, and keeps the
 * device in sync with the project while the session lasts. A session starts in runDevice or
 * debugDevice. These register this object with DefaultMobileManager and with a launcher built by
 * LauncherFactory, connect, install or clean the base app, push the project through pushPackage,
 * and then start the app. The fields targetMobile, targetApp and mobileLauncher hold the session,
 * and they must be set before restartApp, startApp, stopApp, pushResources or resourceChanged are
 * called. Later file changes go from resourceChanged to pushSingleResource, which compiles them
 * through the project processors and pushes or deletes the results. The static unpackageFiles map
 * is filled by getNewManifestJSonFile and read by isSpecName to skip excluded files.
 */
package com.prirovio.launcher.core;

import com.atlassian.sourcemap.Mapping;
import com.atlassian.sourcemap.SourceMap;
import com.atlassian.sourcemap.SourceMapImpl;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.prirovio.console.core.ConsoleTools;
import com.prirovio.console.core.IConsoleListener;
import com.prirovio.console.core.MessageQueue;
import com.prirovio.core.Platform;
import com.prirovio.core.mobile.model.ManifastConfiguration;
import com.prirovio.core.mobile.verification.ManifastConfigurationVerification;
import com.prirovio.core.utils.IOUtil;
import com.prirovio.core.utils.IndexUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.core.utils.URIUtils;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.factory.LauncherFactory;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.listener.IAutoTransfor;
import com.prirovio.launcher.tools.LauncherTools;
import com.prirovio.nview.IProjectProcessor;
import com.prirovio.nview.ProcessorResult;
import com.prirovio.nview.ProjectProcessors;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Serves as the launcher listener, the mobile listener registered with DefaultMobileManager, the
 * console listener registered under its id, and the target for console printing.
 */
public class HMobileDeviceLauncher extends MobileEventAdapter implements IMobileListener, IPrintlnable, IConsoleListener {
	/**
	 * The leading slash matches the relative paths built in pushSingleResource, and this value is
	 * also used as the device-side path when the regenerated manifest is pushed.
	 */
	private static final String MANIFEST_JSON = "/manifest.json";
	
	public static final String DEBUG_MODE = "debug";
	public static final String RUN_MODE = "run";
	public static final String LAUNCHER_TYPE = "com.prirovio.launcher.ui.hMobileApplication";
	public static final String PROCESS_TYPE = "com.prirovio.launcher.ui.hMobileApplication";
	public static final String ATTR_PROJECT = "HMobileDeviceLauncher.ATTR_PROJECT";
	
	/**
	 * Set by runDevice or debugDevice, or by weexDebug when still null. It is read by the
	 * disconnect and stop callbacks and by consoleStoped to find this session.
	 */
	private Mobile targetMobile = null;
	public Mobile getMobile(){
		return targetMobile;
	}
	/**
	 * Comes from the launcher's getTestApp. Its project and resource path decide what gets
	 * installed and pushed, and its needSendFlush and restart flags are switched around individual
	 * pushes and restarts.
	 */
	private Apps targetApp = null;
	private ILauncher mobileLauncher = null;
	/**
	 * True from the start of a session until consoleStoped. While false, resourceChanged ignores
	 * file changes and isCanceled cancels the monitor.
	 */
	private boolean isRunning = false;
	/**
	 * Only runDevice assigns this field, and it sets it to false. pushSingleResource syncs a
	 * changed file only while it is false.
	 */
	private boolean isDebug = false;
	/**
	 * Shared by every instance. It is keyed by project location, and each value holds the files
	 * listed under "unpackage" in that project's manifest. Each regeneration of a project's
	 * manifest replaces its entry.
	 */
	private static HashMap<String,Set<File>> unpackageFiles = new HashMap<String,Set<File>>();

	/**
	 * Only the "IPAddress" key is read, by getRemoteDebugIPAddress.
	 */
	private Map runEnv = null;

	/**
	 * Static and shared by every instance. getNewLaunchFile asks it for the script name to inject,
	 * so it must be set before that method runs.
	 */
	private static IAutoTransfor autoTransfor;
	private String id;
	
	/**
	 * Registering under the id lets the console deliver start and stop events to this instance;
	 * consoleStoped removes the registration again.
	 */
	public HMobileDeviceLauncher(String id){
		this.id = id;
		ConsoleTools.addConsoleListener(id, this);
	}
	
	

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	@SuppressWarnings("unused")
	protected void addDebugScript(File resourcePath) {

	}

	protected void startNestedServer() {

	}

	public void debugDevice(final Project project,IProgressMonitor monitor) {
		
	}

	/**
	 * Steps run in this order: mark the session running, build the launcher, fetch the test app,
	 * check the base version, connect, install or clean, push the files, stop the app, then start
	 * it with logging. A null device only sends the exit line to the console. A null test app
	 * returns with the session already marked running. An OperateException is printed with its own
	 * message, while any other failure gets a prefix; both then end the session through
	 * consoleStoped.
	 */
	public void runDevice(final Mobile mobile, final Project project){
		isDebug = false;
		Mobile selectedMobile = mobile;

		if (selectedMobile == null) {
			closeConsole();
			return;
		}
				
		setRunning(true);
		// The manager is told about the run before this object is added as its listener, so a stop
		// raised during that call does not reach stoped here.
		DefaultMobileManager.getInstance().running(project,mobile);
		targetMobile = selectedMobile;
		this.mobileLauncher = LauncherFactory.buildLauncher(selectedMobile);
		// Without this registration the launcher's callbacks would not reach the adapter methods
		// of this class.
		this.mobileLauncher.addLauncherListener(this);
		DefaultMobileManager.getInstance().addMobileListener(this);

		targetApp = this.mobileLauncher.getTestApp(project);
		if (targetApp == null)
			return;

		// 如果是使用自定义基座运行，对自定义运行的基座版本给出警告
		if (StringUtil.isNotBlank(targetApp.getInnerVersion())) {
			// Only Android and iPhone are checked, each against its own standard base constant. A
			// mismatch is printed as an error line, but the run continues.
			if (targetMobile.getPlatform() == Platform.ANDROID) {
				if (!targetApp.getInnerVersion().equals(LauncherTools.ANDROID_BASE_INNER_VERSION)) {
					printlnToConsole("当前使用的自定义基座的SDK版本为："+targetApp.getInnerVersion() + "，标准运行基座的SDK版本为："+LauncherTools.ANDROID_BASE_INNER_VERSION+"，SDK版本不一致，可能有兼容问题，请及时制作新版自定义基座",new OperateException(""));
				}
			}
			if (targetMobile.getPlatform() == Platform.IPHONE) {
				if (!targetApp.getInnerVersion().equals(LauncherTools.IPHONE_BASE_INNER_VERSION)) {
					printlnToConsole("当前使用的自定义基座的SDK版本为："+targetApp.getInnerVersion() + "，标准运行基座的SDK版本为："+LauncherTools.IPHONE_BASE_INNER_VERSION+"，SDK版本不一致，可能有兼容问题，请及时制作新版自定义基座",new OperateException(""));
				}
			}
		}
		
		// Overrides whatever name getTestApp set. For 5+ projects, getNewManifestJSonFile later
		// replaces it with the manifest's name.
		targetApp.setAppName(project.getAppName());
		try {
			if (selectedMobile.getPlatform() == Platform.IOS_SIMULATOR) {
				printlnToConsole("正在启动模拟器...");
			} else {
				printlnToConsole(Messages.HMobileDeviceLauncher_Connection_1);
			}

			// setupConnection also records the device as current in DefaultMobileManager.
			setupConnection(mobileLauncher, selectedMobile);
			
			// Passing false means addDebugScript is not called.
			installApplication(false);
			// The app is stopped before it is started so that it restarts on the freshly pushed
			// files; startApp(true) also begins collecting the app log.
			this.stopApp();
			this.startApp(true);
			
		} 
		catch (OperateException e) {
			printlnToConsole(e.getMessage(),e);
			this.consoleStoped();
		} catch (Exception e) {
			// Failures other than OperateException are printed with an empty OperateException,
			// which makes printlnToConsole queue them as error lines.
			printlnToConsole("运行失败，失败原因："+e.getMessage(),new OperateException(""));
			this.consoleStoped();
		}
	}
	
	public void weexDebug(Mobile mobile, Project project,String ip,String port,String channelId,List<String> ips){
		try {
			if(targetMobile == null) {
				targetMobile = mobile;
				
			}
			if(mobileLauncher == null) {
				mobileLauncher = LauncherFactory.buildLauncher(targetMobile);
			}
			if (targetApp == null) {
				targetApp = mobileLauncher.getTestApp(project);
			}
			JsonObject json = new JsonObject();
			if(!ips.isEmpty()) {
				ips.remove(ip);
			}
			if(!ips.isEmpty()) {
				for (String str : ips) {
					if(StringUtil.isBlank(str)) {
						continue;
					}
					ip += "," + str;
				}
			}
			json.addProperty("ip", ip);
			json.addProperty("port", Integer.valueOf(port));
			json.addProperty("channelId", channelId);
			Gson gson = new Gson();
			String content = gson.toJson(json);
			String tmpPath = LauncherTools.getTmpPath();
			File file = new File(tmpPath, "__nvue_debug__");
			FileUtils.writeStringToFile(file, content, Charset.forName("UTF-8"));
			String path = file.getAbsolutePath();
			// The flush flag is set before this push, and this method does not reset it
			// afterwards.
			targetApp.setNeedSendFlush(true);
			mobileLauncher.pushResource(targetApp, path, path, file.getName());
			// A fixed three-second pause separates the push from the restart.
			Thread.sleep(3000);
			// On Android, the restart flag is raised around a plain stop and start with no
			// logging. Other platforms go through restartApp(false), which sends a restart command
			// for uni-app vue projects.
			if(mobile.getPlatform() == Platform.ANDROID) {
				targetApp.setRestart(true);
				this.stopApp();
				this.startApp(false);
				targetApp.setRestart(false);
			}else {
				restartApp(false);
			}
			printlnToConsole("启动调试影响HBuilderX和App端的运行性能，请勿将调试状态的流畅度作为真实产品参照");
		} 
		catch (OperateException e) {
			printlnToConsole(e.getMessage(),e);
			this.consoleStoped();
		} catch (Exception e) {
			printlnToConsole("运行失败，失败原因："+e.getMessage(),new OperateException(""));
			this.consoleStoped();
		}
	}
	
	/**
	 * Follows the same setup as runDevice but skips the base version check and leaves isDebug
	 * untouched. After the stop, only uni-app and quick app projects are started, through debugApp
	 * with proxyinfo. Other project types get an error line and the app stays stopped.
	 */
	public void debugDevice(final Mobile mobile, final Project project,final String proxyinfo){
		
		Mobile selectedMobile = mobile;

		if (selectedMobile == null) {
			closeConsole();
			return;
		}
				
		setRunning(true);
		DefaultMobileManager.getInstance().running(project,mobile);
		targetMobile = selectedMobile;
		this.mobileLauncher = LauncherFactory.buildLauncher(selectedMobile);
		this.mobileLauncher.addLauncherListener(this);
		DefaultMobileManager.getInstance().addMobileListener(this);

		targetApp = this.mobileLauncher.getTestApp(project);
		if (targetApp == null)
			return;
		
		
		targetApp.setAppName(project.getAppName());
		try {
			if (selectedMobile.getPlatform() == Platform.IOS_SIMULATOR) {
				printlnToConsole("正在启动模拟器...");
			} else {
				printlnToConsole(Messages.HMobileDeviceLauncher_Connection_1);
			}

			setupConnection(mobileLauncher, selectedMobile);
			
			installApplication(false);
			this.stopApp();
			if(project.isUniApp() || project.isQuickApp()) {
				this.debugApp(true,proxyinfo);
			}else {
				printlnToConsole("目前仅uniapp/快应用支持调试",new OperateException(""));
			}
			
		} 
		catch (OperateException e) {
			printlnToConsole(e.getMessage(),e);
			this.consoleStoped();
		} catch (Exception e) {
			printlnToConsole("运行失败，失败原因："+e.getMessage(),new OperateException(""));
			this.consoleStoped();
		}
		
	
	}
	

	/**
	 * A stopped session forces the monitor into the canceled state. A canceled monitor is then
	 * marked done and true is returned. The monitor must not be null.
	 */
	protected boolean isCanceled(IProgressMonitor monitor) {
		if (!isRunning) {
			monitor.setCanceled(true);
		}

		if (monitor.isCanceled()) {
			monitor.done();
			return true;
		}

		return false;
	}

	public void restartApp() throws OperateException {
		restartApp(true);
	}

	/**
	 * For uni-app vue, it prints a hint that depends on whether a custom base is in use, sends the
	 * launcher's restart command, and returns without calling startApp. Quick app and other
	 * uni-app projects are started again without a stop. All other projects are stopped and then
	 * started. startLogger decides whether log collection starts.
	 */
	public void restartApp(boolean startLogger) throws OperateException {
		if (targetApp.getProject().isUniAppVue()) {
			if (DefaultMobileManager.isCustom()) {
				printlnToConsole("正在重启，如手机上自定义基座App未启动，请手动启动...",null);
			} else {
				printlnToConsole("正在重启，如手机上HBuilder调试基座未启动，请手动启动...",null);
			}

			mobileLauncher.sendRestartCmd(targetApp);
			return;
		} else if (targetApp.getProject().isQuickApp() || targetApp.getProject().isUniApp()) {
		} else {
			this.stopApp();
		}
		this.startApp(startLogger);
	}
	
	/**
	 * References are deduplicated into a set before being forwarded, and a launcher failure is
	 * only printed as a stack trace. The early return needs both a blank path and an empty array;
	 * for example, "" with one reference is still forwarded.
	 */
	public void wirteRefreshFile(String targetPath,String[] refrences) {
		if ((StringUtil.isBlank(targetPath))
				&& (refrences.length < 1))
			return;
		Set<String> set = new HashSet<>();
		for(String refrence:refrences)
			set.add(refrence);
		
		try {
			mobileLauncher.wirteRefreshFile(targetApp,targetPath,set);
		} catch (OperateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs mobileLauncher and targetApp from a started session, as do debugApp and stopApp.
	 */
	public void startApp(boolean startLogger) throws OperateException {
		mobileLauncher.startApplication(targetApp);

		if (startLogger)
			mobileLauncher.getApplicationLog(targetApp);
	}
	
	public void debugApp(boolean startLogger,String proxyinfo) throws OperateException{
		
		mobileLauncher.debugApplication(targetApp,proxyinfo);
		
		if (startLogger)
			mobileLauncher.getApplicationLog(targetApp);
		
	}
	

	public void stopApp() throws OperateException {
		mobileLauncher.stopApplication(targetApp);
	}

	/**
	 * 连接手机
	 * 
	 * @param mobileLauncher
	 * @param selectedMobile
	 * @throws OperateException
	 */
	private void setupConnection(ILauncher mobileLauncher, Mobile selectedMobile) throws OperateException {
		// The device is recorded as current before connect is attempted, so it stays recorded even
		// when connect throws.
		DefaultMobileManager.setCurrentMobile(selectedMobile);
		mobileLauncher.connect(selectedMobile);
	}

	/**
	 * 安装应用
	 * 
	 * @throws OperateException
	 */
	private void installApplication(boolean isDebug) throws OperateException {

		// A null project prints an error and returns before anything is pushed.
		Project project = targetApp.getProject();

		if (project == null) {
			String errorMessage = "当前运行的项目不是移动应用项目，无法继续运行。";

			printlnToConsole(errorMessage, new OperateException(errorMessage,true));
			return;
		}

		// The project root is the starting resource path; pushPackage switches it to the temp copy
		// for 5+ projects.
		targetApp.setResourcePath(new File(project.getURI()));

		if (isDebug) {
			addDebugScript(targetApp.getResourcePath());
		}

		// If the app is already on the device, only its package is deleted so that the push below
		// replaces it. Otherwise the base app is installed first.
		if (mobileLauncher.isAppExists(targetApp)) {
			mobileLauncher.deletePackage(targetApp);
		} else {
			if (DefaultMobileManager.isCustom()) {
				printlnToConsole("正在安装手机端自定义基座...");
			} else {
				printlnToConsole(Messages.HMobileDeviceLauncher_Installing_App);
			}
			mobileLauncher.installApplication(targetApp);
		}
		
		// Passing null leaves pushPackage to build its own manifest.
		this.pushPackage(null);
	}

	public void pushPackage(File manifestFile) throws OperateException {
		pushPackage(manifestFile, false);
	}

	/**
	 * needSendFlush follows onlyCompile for uni-app vue and for 5+ or wap2app projects, and stays
	 * false for quick app and other uni-app projects. 5+ projects are first copied into the temp
	 * folder, which becomes the resource path. The flush flag is always cleared after the push,
	 * even when the push throws.
	 */
	public void pushPackage(File manifestFile, boolean onlyCompile) throws OperateException {
		printlnToConsole(Messages.HMobileDeviceLauncher_AppInstalled_Synchronizing_Resource);
		Project project = targetApp.getProject();
		boolean needSendFlush = false;
		if (project.isUniAppVue()) {// uniApp使用vue
			needSendFlush = onlyCompile;

		}
		if (!project.isQuickApp() && !project.isUniApp() && !project.isUniAppVue()) {// 5+ App或wap2app
			needSendFlush = onlyCompile;

			File compileFile = copyProjectFiles(project, mobileLauncher, onlyCompile);
			targetApp.setResourcePath(compileFile);
		}

		// Looked up without a leading slash, unlike MANIFEST_JSON.
		File configFile = project.getFile("manifest.json");
		if (!project.isQuickApp() && !project.isUniApp() && !project.isUniAppVue() && !onlyCompile) {
			try {// 传输manifest.json文件到手机端
				mobileLauncher.setNeedWarnCache(targetMobile.isCached());
				// Writes manifest.json into the same LauncherTools.getTmpPath() folder that
				// copyProjectFiles just filled, replacing the copied file there.
				manifestFile = getNewManifestJSonFile(project, configFile, this.mobileLauncher);
			} catch (Exception e) {
				e.printStackTrace();
				throw new OperateException("同步manifest.json失败，失败原因："+e.getMessage(),true);
			}
		}

		try {
			// 重写manifest.json设置appid
			if (project.isUniAppVue() && (StringUtil.isBlank(project.getAppid()) || project.getAppid().equals("__UNI__temp__") || StringUtil.isNotBlank(project.getPagePath()))) {
				// The compiled manifest under the compile path is edited, not the source one. A
				// blank appid, or one already equal to "__UNI__temp__", gives id "__UNI__temp__";
				// any other appid leaves the id as it is. A page path sets plus.arguments to a
				// JSON string; for example, "pages/a" with query "x=1" gives
				// {"pathName":"pages/a","query":"x=1"}. A manifest without "plus" fails in
				// getAsJsonObject and is rethrown as an OperateException.
				String compilePath = project.getCompilePath();
				File cManifestFile = new File(compilePath, "manifest.json");
				JsonElement jsonElement = new JsonParser().parse(FileUtils.readFileToString(cManifestFile, Charset.forName("UTF-8")));
				JsonObject json = jsonElement.getAsJsonObject();

				if (StringUtil.isBlank(project.getAppid()) || project.getAppid().equals("__UNI__temp__")) {
					String key = "id";
					json.remove(key);
					String value = project.getAppid();
					if (StringUtil.isBlank(project.getAppid())) {
						value = "__UNI__temp__";
					}
					json.addProperty(key, value);
				}

				if (StringUtil.isNotBlank(project.getPagePath())) {
					JsonElement plusJ = json.get("plus");
					String key = "arguments";
					JsonObject plusO = plusJ.getAsJsonObject();
					String value = "{\"pathName\":\""+project.getPagePath()+"\",\"query\":\""+project.getPageQuery()+"\"}";
					plusO.remove(key);
					plusO.addProperty(key, value);
				}

				Gson gson = new Gson();
				String content = gson.toJson(json);
				FileUtils.writeStringToFile(cManifestFile, content, Charset.forName("UTF-8"));
			}


		} catch (Exception e) {
			e.printStackTrace();
			throw new OperateException("同步manifest.json失败，失败原因："+e.getMessage(),true);
		}

		try{
			// The finally block clears the flag so that later pushes do not carry a flush request.
			targetApp.setNeedSendFlush(needSendFlush);
			mobileLauncher.pushPackage(targetApp);
		}finally{
			targetApp.setNeedSendFlush(false);
		}

		printlnToConsole("同步手机端程序文件完成");
	}
	
	/**
	 * Replaces the session launcher with a new one for the given device, connects, and returns the
	 * launcher's answer. A connection failure returns an empty string.
	 */
	public String testIP(List<String> ips,Mobile mobile) {
		mobileLauncher = LauncherFactory.buildLauncher(mobile);
		try {
			setupConnection(mobileLauncher, mobile);
			return mobileLauncher.testIp(ips);
		} catch (OperateException e) {
			return "";
		}
	}

	/**
	 * Reads launch_path from the manifest and prepends a script tag to the launch page. The tag
	 * points at autoTransfor's script, given as a path relative to the launch path. The result is
	 * written to the temp folder under the page's own name and pushed to launchPath on the device.
	 * It returns the original launch file, or null when that file is missing or any step throws.
	 */
	public File getNewLaunchFile(Project project, File configFile, ILauncher launcher) {
		try {
			Gson gs = new Gson();
			ManifastConfiguration appconfig = gs.fromJson(FileUtils.readFileToString(configFile, Charset.forName("UTF-8")), ManifastConfiguration.class);
			String launchPath = appconfig.getLaunch_path();
			File launchFile = project.getFile(launchPath);
			if (launchFile == null || !launchFile.exists()) {
				return null;
			} else {
				String rPath = URIUtils.relativeURI(launchPath, getAutoTransfor().getSpecJsFileName());
				launchFile.getName();
				String charset = "UTF-8";

				String launchContent = FileUtils.readFileToString(launchFile, charset);
				launchContent = "<script type=\"text/javascript\" src=\"" + rPath + "\"></script>\r\n" + launchContent;

				File tempFile = new File(LauncherTools.getTmpPath(), launchFile.getName());
				FileUtils.writeStringToFile(tempFile, launchContent, charset);

				String releasePath = tempFile.getAbsolutePath();
				launcher.pushResource(this.targetApp, releasePath, releasePath, launchPath);
				return launchFile;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 生成手机端使用的manifest.json文件
	 * 
	 * @param project
	 * @param configFile
	 * @param launcher
	 * @throws JsonSyntaxException
	 * @throws IOException
	 * @throws CoreException
	 */

	private File getNewManifestJSonFile(Project project, File configFile, ILauncher launcher)
			throws JsonSyntaxException, IOException, CoreException {
		// Quick app and uni-app manifests are used unchanged.
		if (project.isQuickApp() || project.isUniApp())
			return configFile;
		if (configFile != null) {
			Gson gs = new Gson();
			ManifastConfiguration appconfig = gs.fromJson(FileUtils.readFileToString(configFile, Charset.forName("UTF-8")),
					ManifastConfiguration.class);

			if (appconfig != null) {
				if (appconfig.getPlus() != null) {
					// The device's cached flag selects ramcachemode "enable" or "debugdisable".
					// The launcher is told to warn about caching only in the non-cached case. A
					// manifest without "plus" skips this step.
					if (this.targetMobile.isCached()) {
						appconfig.getPlus().setRamcachemode("enable");
						launcher.setNeedWarnCache(false);
					} else {
						appconfig.getPlus().setRamcachemode("debugdisable");
						launcher.setNeedWarnCache(true);
					}
				}
			}
			
			if (appconfig == null)
				return null;
			// The app name is taken from the manifest, replacing the one set from the project.
			targetApp.setAppName(appconfig.getAppName());
			
			JsonObject appconfigJson = ManifastConfigurationVerification.setDefaultValues(appconfig, configFile,
					project, ManifastConfigurationVerification.VerificationPlatform.ALL, false,true);
			
			
			Set<File> projectUnpackageFiles = new HashSet<File>();
			try{
				// Only primitive entries are kept, each resolved against the project location.
				// When the key is absent, any earlier entry for the project stays in the map.
				if(appconfigJson.has("unpackage")){
					JsonArray array = appconfigJson.getAsJsonArray("unpackage");
					String projectPath = project.getLocation();
					if(array != null && array.size() > 0){
						for(JsonElement jsonElement:array){
							if(jsonElement.isJsonPrimitive()){
								projectUnpackageFiles.add(new File(projectPath,jsonElement.getAsString()));
							}
						}
					}
					unpackageFiles.put(projectPath, projectUnpackageFiles);
				}
				
				// 移除dependencies节点
				appconfigJson.remove("dependencies");
			}catch(Exception e){
				// A failure here is only printed, and the JSON is still written out below.
				e.printStackTrace();
			}
			
			String content = gs.toJson(appconfigJson);

			// 将修改之后的manifest.json文件复制到tmp目录
			String tmpPath = LauncherTools.getTmpPath();
			// The file name is fixed, so each call overwrites the previous temp manifest.
			File file = new File(tmpPath, "manifest.json");
			FileUtils.writeStringToFile(file, content, Charset.forName("UTF-8"));
			return file;
		}
		return null;
	}

	protected String getRemoteDebugIPAddress() {
		String result = "127.0.0.1";
		if (runEnv != null && runEnv.get("IPAddress") != null) {
			result = runEnv.get("IPAddress").toString();
		}

		if ("127.0.0.1".equals(result)) {
			Enumeration<NetworkInterface> netInterfaces = null;
			try {
				netInterfaces = NetworkInterface.getNetworkInterfaces();
				while (netInterfaces.hasMoreElements()) {
					NetworkInterface ni = netInterfaces.nextElement();
					Enumeration<InetAddress> ips = ni.getInetAddresses();
					while (ips.hasMoreElements()) {
						InetAddress address = ips.nextElement();
						if (address.getHostAddress().indexOf(".") > 0
								&& !"127.0.0.1".equals(address.getHostAddress())) {
							return address.getHostAddress();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
		} else {
			return result;
		}
		return result;
	}

	/**
	 * Does nothing before a launcher exists. The flush flag is raised for this batch and cleared
	 * in finally, even if the push fails.
	 */
	public void pushResources(String[] changeFiles) throws OperateException{
		if (mobileLauncher != null) {
			try{
				printlnToConsole(Messages.HMobileDeviceLauncher_AppInstalled_Synchronizing_Resource);
				targetApp.setNeedSendFlush(true);
				mobileLauncher.pushResources(targetApp,changeFiles);
				printlnToConsole("同步手机端程序文件完成");
			}finally{
				targetApp.setNeedSendFlush(false);
			}
		}
	}
	/**
	 * Stops early for a null file or project, a missing launcher, a path outside the project root,
	 * a name excluded by isSpecName in single mode, a blank relative path, or version control and
	 * IDE folders. A changed manifest in projects other than quick app and uni-app is replaced by
	 * its regenerated temp copy. Syncing happens only while isDebug is false. A failed
	 * OperateException ends the session when it asks for a stop; other failures are only printed.
	 */
	private void pushSingleResource(Project project, File resource, boolean isDelete) {
		if (resource == null)
			return;
		if (project == null)
			return;
		File projectFile = new File(project.getLocation());
		String srcRootPath = projectFile.getAbsolutePath();
		if (mobileLauncher == null)
			return;

		try {
			String resourcePath = resource.getAbsolutePath();
			// This is a plain string prefix test on absolute paths.
			if (!resourcePath.startsWith(srcRootPath))
				return;
			
			if(isSpecName(projectFile,resource,true)){
				return;
			}
			
			// The manifest test below compares against "/manifest.json", so it matches only when
			// relativeLocation returns the path with a leading separator.
			String relativePath = URIUtils.relativeLocation(resourcePath, srcRootPath);
			if (StringUtil.isBlank(relativePath))
				return;

			relativePath = relativePath.replace("\\", "/");
			
			if(isSpecFile(relativePath))
				return;
			
			boolean isManifest = StringUtil.isNotBlank(relativePath) && relativePath.equals("/manifest.json") && !isDelete;
			if (isManifest && !project.isQuickApp() && !project.isUniApp()) {
				File file = null;
				try {// 传输manifest.json文件到手机端
					file = getNewManifestJSonFile(project, resource, this.mobileLauncher);
				} catch (Exception e) {
					e.printStackTrace();
					throw new OperateException("同步manifest.json失败，失败原因："+e.getMessage(),true);
				}
				if (file == null || !file.exists()) {

				} else {
					resourcePath = file.getAbsolutePath();
				}
			}
			
			
			boolean hasJS = false;
			
			if(!isDebug){
				// The processors compile the changed file within the project and report their
				// inputs, outputs, deleted output and source maps; an empty result means no
				// processor handled it.
				ProcessorResult result = ProjectProcessors.processorFileInProject(project,resource,IProjectProcessor.Profile.DEVELOPMENT);
				
				if(!result.isEmpty()){
					boolean isCompileSrcFile = false;
					boolean isCompileDestFile = false;
					
					
					// When the changed file is a compile input, such as less or sass, only the
					// compiled outputs are pushed, not the file itself.
					for(String compileSrcFile:result.compileSrcFiles){
						File srcFile = new File(result.srcDir,compileSrcFile);
						if(srcFile.equals(resource)){//文件被编译成其它，例如less和sass，使用编译好的目标文件替换
							isCompileSrcFile = true;
							break;
						}
					}
					
					// Every output that exists is pushed. isCompileDestFile becomes true when the
					// changed file sits at an output's path under the source folder.
					for(String compileDestFile:result.compileDestFiles){
						File destFile = new File(result.destDir,compileDestFile);
						if(!destFile.exists())
							continue;
						if(!isCompileDestFile){
							isCompileDestFile = new File(result.srcDir,compileDestFile).equals(resource);
						}
						
							
						String destPath = destFile.getAbsolutePath().replace("\\", "/");
						String destRelativePath = compileDestFile.replace("\\", "/");

						printlnToConsole(Messages.HMobileDeviceLauncher_Synchronizing + destRelativePath+ Messages.HMobileDeviceLauncher_File);
						mobileLauncher.pushResource(targetApp, destPath, destPath, destRelativePath);
						printlnToConsole("文件" + destRelativePath+ "同步完成");
						
						hasJS = isJsFile(destPath, hasJS);
					}
					
					// For a deleted file with a known output, the output's device copy is removed
					// rather than the source's.
					if(isDelete && StringUtil.isNotBlank(result.deleteDestFile)){
						File destFile = new File(result.srcDir,result.deleteDestFile);
						
						String destPath = destFile.getAbsolutePath().replace("\\", "/");
						String destRelativePath = result.deleteDestFile;
						
						printlnToConsole(Messages.HMobileDeviceLauncher_Synchronizing + destRelativePath+ Messages.HMobileDeviceLauncher_File);
						mobileLauncher.deleteResource(this.targetApp, destPath, destRelativePath);
						printlnToConsole("文件" + destRelativePath+ "同步完成");
						hasJS = isJsFile(destPath, hasJS);
					}else{
						// The file is pushed as-is only when it is neither a compile input nor an
						// output.
						if(!isDelete && !isCompileSrcFile && !isCompileDestFile){
							printlnToConsole(Messages.HMobileDeviceLauncher_Synchronizing + relativePath+ Messages.HMobileDeviceLauncher_File);
							mobileLauncher.pushResource(targetApp, resourcePath, resourcePath, relativePath);
							printlnToConsole("文件" + relativePath+ "同步完成");
							hasJS = isJsFile(resourcePath, hasJS);
						}
					}
					
					for(String sourceMapFilePath:result.sourceMapFiles){
						File sourceMapFile = new File(result.destDir,sourceMapFilePath);
						if(!sourceMapFile.exists())
							continue;
						
						// Source maps are cached under their file name for transSourceMapLog to
						// look up.
						ILauncher.sourceMap.put(sourceMapFile.getName(), IOUtil.read(new FileInputStream(sourceMapFile)));
					}
					
				}else{
					// With no processor output, the file is pushed or deleted directly.
					printlnToConsole(Messages.HMobileDeviceLauncher_Synchronizing + relativePath+ Messages.HMobileDeviceLauncher_File);
					if(isDelete){
						mobileLauncher.deleteResource(this.targetApp, resourcePath, relativePath);
					}else{
						mobileLauncher.pushResource(targetApp, resourcePath, resourcePath, relativePath);
					}
					printlnToConsole("文件" + relativePath+ "同步完成");
					hasJS = isJsFile(resourcePath, hasJS);
				}

				if (isManifest) {
					printlnToConsole("修改manifest.json可能需要重新运行真机运行，因为该文件是App基础配置文件。", null);
				}

				// In wap2app projects, a JavaScript change triggers regeneration and a push of the
				// manifest, followed by a restart command.
				if (hasJS && project != null && project.isWap2AppProject()) {
					File file = null;
					try {// 传输manifest.json文件到手机端
						file = getNewManifestJSonFile(project, project.getFile(MANIFEST_JSON), this.mobileLauncher);
					} catch (Exception e) {
						e.printStackTrace();
						throw new OperateException("同步manifest.json失败，失败原因："+e.getMessage(),true);
					}
					if (file == null || !file.exists()) {

					} else {
						resourcePath = file.getAbsolutePath();
						mobileLauncher.pushResource(targetApp, resourcePath, resourcePath, MANIFEST_JSON);
					}

					printlnToConsole("注：配置规则变化，正在重启wap2app项目", null);
					mobileLauncher.sendRestartCmd(this.targetApp);
				}
			}
		}catch(OperateException e){
			e.printStackTrace();
			printlnToConsole(e.getMessage(), e);
			if(e.isNeedStop()){
				this.consoleStoped();
			}
		} catch (Exception e) {
			e.printStackTrace();
			printlnToConsole("同步失败，失败原因："+e.getMessage(),new OperateException(""));
		}
	}

	/**
	 * The flag is sticky: once true it stays true. For example, false with "a/b.JS" gives true,
	 * because the match ignores case.
	 */
	public boolean isJsFile(String resourcePath, boolean hasJS) {
		
		if (!hasJS) {
			hasJS = StringUtil.isNotBlank(resourcePath) && resourcePath.toLowerCase().endsWith(".js");
		}
		return hasJS;
	}
	
	/**
	 * Matches these folder names with either separator anywhere in the path; "/.project" is a
	 * prefix match, so ".projectx" matches too.
	 */
	public static boolean isSpecFile(String line){
		if(StringUtil.isBlank(line))
			return false;
		
		if(line.contains("/.svn/") || line.contains("\\.svn\\") 
				|| line.contains("/.git/") || line.contains("\\.git\\")
				|| line.contains("/.settings/") || line.contains("\\.settings\\")
				|| line.contains("/.project") || line.contains("\\.project")
				)
			return true;
		return false;
	}
	
	/**
	 * Deletes and recreates the temp folder. Unless onlyCompile is set, it copies the project
	 * there, skipping excluded files, runs the processors in place on that copy, and caches the
	 * source maps they produce. Any existing compile output folder is then copied over the top.
	 * Any Throwable is rethrown as an OperateException that keeps only the message.
	 */
	public static File copyProjectFiles(final Project project, ILauncher mobileLauncher, boolean onlyCompile) throws OperateException {
		final File f = new File(project.getLocationURI());
		File tmp = new File(LauncherTools.getTmpPath());
		if(tmp.exists()){
			FileUtils.deleteQuietly(tmp);
		}
		
		
		tmp.mkdirs();
		try {
			if(!onlyCompile){
				FileUtils.copyDirectory(f, tmp,new FileFilter(){
					@Override
					public boolean accept(File pathname){
						if(isSpecName(f,pathname,false))
							return false;
						return true;
					}
				});
				ProcessorResult result = ProjectProcessors.processorProject(project, tmp, tmp, true, IProjectProcessor.Profile.DEVELOPMENT);
				
				if(!result.isEmpty()){
					for(String sourceMapFilePath:result.sourceMapFiles){
						File sourceMapFile = new File(result.destDir,sourceMapFilePath);
						if(!sourceMapFile.exists())
							continue;
						
						ILauncher.sourceMap.put(sourceMapFile.getName(), IOUtil.read(new FileInputStream(sourceMapFile)));
					}
				}
			}
			
			
			String compilePath = project.getCompilePath();
			if(StringUtil.isNotBlank(compilePath)){
				final File compileFile = new File(project.getCompilePath());
				if(compileFile.exists()){
					// This copy runs last, so files from the compile folder replace copied project
					// files of the same name.
					FileUtils.copyDirectory(compileFile, tmp,new FileFilter(){
						@Override
						public boolean accept(File pathname){
							if(isSpecName(compileFile,pathname,false))
								return false;
							return true;
						}
					});
				}
			}
			
		} catch (Throwable e) {
			throw new OperateException(e.getMessage());
		}
		
		return tmp;
	}
	
	public static String transSourceMapLog(String message,Map<String,String> sourceMap){
		try{
			if(StringUtil.isNotBlank(message) && message.contains("<anonymous>"))
				return "";
			
			Pattern p=Pattern.compile("at(\\s+)(.*):(\\d+)");
			Matcher m=p.matcher(message);
			String  filePath = "";
			int lineNum = 0;
			int rowNum = 0;
			boolean isMached = false;
			if(m.find()) {
				filePath = m.group(2);
				lineNum = Integer.valueOf(m.group(3));
				isMached = true;
			}else{
				p=Pattern.compile("\\((.*):(\\d+):(\\d+)\\)");
				m=p.matcher(message);
				
				if(m.find()){
					filePath = m.group(1);
					lineNum = Integer.valueOf(m.group(2));
					rowNum = Integer.valueOf(m.group(3));
					isMached = true;
				}
				
			}
			
			if(isMached){
				File tFile = new File(filePath+".map");
				String fName = tFile.getName();
				if(!sourceMap.containsKey(fName)){
					int index = fName.lastIndexOf("=");
					fName = fName.substring(index + 1);
				}
				String contnet = sourceMap.get(fName);
				if(StringUtil.isNotBlank(contnet)){
					SourceMap map = new SourceMapImpl(contnet);
					// Source map lines are zero-based here, hence the minus one, and the plus one
					// below.
					Mapping mapping = map.getMapping(lineNum - 1,rowNum);
					if(mapping != null){
						String newFilePath = mapping.getSourceFileName();
						int newLineNum = mapping.getSourceLine() + 1;
						String rowPrefix = ":"+rowNum;
						// Cutting at the last ":column" also drops the closing parenthesis in the
						// parenthesized form.
						int index = message.lastIndexOf(rowPrefix);
						if(index > 0){
							message = message.substring(0, index);
						}
						message = message.replace(filePath, newFilePath);
						message = message.replace(":"+lineNum, ":"+newLineNum);
						
						if(message.trim().startsWith("(")){
							message = message.trim();
							message = message.substring(1,message.length());
							message = " at "+message;
						}
						
						if(message.endsWith(")")){
							message = message.substring(0, message.length() - 1);
						}
					}
					
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
			
		}
		
		return  message;
	}

	/**
	 * A file is excluded when it is listed under the project's "unpackage" entry or lies inside a
	 * listed folder, when its path relative to the project starts with unpackage/ or
	 * node_modules/, or when its name is a version control or IDE entry. For example, project "/p"
	 * and file "/p/node_modules/x.js" give "node_modules/x.js", which returns true. Single mode
	 * also excludes nvue, less, sass, scss, nview and map files.
	 */
	public static boolean isSpecName(File project,File file,boolean isSingle){
		if(project == null || file == null)
			return false;
		
		String projectPath = project.getAbsolutePath();
		String filePath = file.getAbsolutePath();
		if(unpackageFiles != null && unpackageFiles.containsKey(projectPath)){
			Set<File> fs = unpackageFiles.get(projectPath);
			if(fs != null && fs.contains(file)){
				return true;
			}
			for(File f:fs){
				if(!f.isDirectory())
					continue;
				String dirPath = f.getAbsolutePath();
				if(filePath.startsWith(dirPath)){
					return true;
				}
			}
			
		}
		
		int length = projectPath.length();
		if(filePath.length()<=length){
		}else{
			// The substring assumes the file lies under the project folder; a path no longer than
			// the project path skips this check.
			filePath = filePath.substring(length+1);
			filePath = filePath.replace("\\", "/");
			if(filePath.startsWith("unpackage/") || filePath.startsWith("node_modules/") || ((file.isDirectory()) && (filePath.equals("unpackage") || filePath.equals("node_modules"))))
				return true;
		}
		
		String fileName = file.getName();
		if(StringUtil.isBlank(fileName))
			return false;
		fileName = fileName.toLowerCase();
		
		if(isSingle){
			if(fileName.equals(".svn") || fileName.equals(".git") || fileName.equals(".settings") || fileName.equals(".project") ||
					fileName.equals(".ds_store") || fileName.endsWith(".nvue") || fileName.endsWith(".less") || fileName.endsWith(".sass") ||
					fileName.endsWith(".scss") || fileName.endsWith(".nview") || fileName.endsWith(".map")
					){
				return true;
			}
		}else{
			if(fileName.equals(".svn") || fileName.equals(".git") || fileName.equals(".settings") || fileName.equals(".project") ||		fileName.equals(".ds_store")){
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void printlnToConsole(String message) {
		// A message is dropped when no queue exists for this listener.
		MessageQueue queue = ConsoleTools.getMessageQueue(this);
		if(queue != null){
			queue.putMessage(message);
		}
	}
	
	@Override
	public void printlnToConsole(String message, OperateException e){
		MessageQueue queue = ConsoleTools.getMessageQueue(this);
		if(queue != null){
			// Queues only the message, behind the CONSOLE_ERROR: prefix. Callers pass either null
			// or an OperateException along with it.
			queue.putMessage("CONSOLE_ERROR:"+message);
		}
	}

	/**
	 * Returns the first listed device. With none, it calls showMessage with style 8 and returns
	 * null.
	 */
	public static Mobile handleMobileList() {
		List<Mobile> mobileList = LauncherCore.getMachineList();
		if (mobileList == null || mobileList.isEmpty()) {
			showMessage(Messages.HMobileDeviceLauncher_No_Phone, 8);
		} else {
			return mobileList.get(0);
		}
		return null;
	}
	
	
	public static void showMessage(String s, int style){
		
	}
	
	/**
	 * Changes from another project, compared by location, are ignored. A file that no longer
	 * exists is synced as a deletion. targetApp must already be set.
	 */
	public void resourceChanged(Project project,  File resource) {

		if(!project.getLocation().equals(this.targetApp.getProject().getLocation()))
			return;
		if (isRunning && resource != null){
			pushSingleResource(project, resource, !resource.exists());
		}

	}

	@Override
	public void connected(Mobile mobile) {

	}

	@Override
	public void disConnected(Mobile mobile) {
		// Matches by identity or by uuid. It then unregisters from the manager and sends the
		// console exit line.
		if (mobile == targetMobile || (targetMobile.getUuid().equals(mobile.getUuid()))) {
			DefaultMobileManager.getInstance().removeMobileListener(this);
			closeConsole();
		}
	}
	
	/**
	 * Uses the normal message path, so the line is queued only while this listener has a queue.
	 */
	public void closeConsole(){
		printlnToConsole("EXIT PROCESS FROM JAVA");
	}

	@Override
	public void stoped(Project project, Mobile mobile) {
		if(mobile == null)
			return;
		
		// Only a stop for this session's device, matched by uuid, closes the console.
		if ((mobile.getUuid().equals(targetMobile.getUuid()))) {
			closeConsole();
		}
	}

	@Override
	public void consoleStarted() {
		
	}

	@Override
	public void consoleStoped() {
		// Does nothing when no session was started. Otherwise it removes the session's entry,
		// keyed by device uuid, from LanguageServer.launchers, marks the session stopped, informs
		// the manager, and clears the app log, printing any failure. Finally it unregisters from
		// the console.
		if(targetMobile == null)
			return;
		
		LanguageServer.launchers.remove(targetMobile.getUuid());
		setRunning(false);
		DefaultMobileManager.getInstance().stoped(targetApp == null ? null : targetApp.getProject(), targetMobile);
		try {
			mobileLauncher.clearApplicationLog(targetApp);
		} catch (OperateException e) {
			e.printStackTrace();
		}
		ConsoleTools.removeConsoleListener(this);
	}
	
	public void setRunEnv(Map runEnv){
		this.runEnv = runEnv;
	}

	/**
	 * Delegates to IndexUtil for the files that reference the given script.
	 */
	public static Set<String> getFileReference(Project project,String jsFile){
		return IndexUtil.getFileReference(project,jsFile);
	}
	
	public static IAutoTransfor getAutoTransfor(){
		return autoTransfor;
	}
	
	public static void setAutoTransfor(IAutoTransfor at){
		autoTransfor = at;
	}
	
	public static void openPerspective() {
		
	}
}

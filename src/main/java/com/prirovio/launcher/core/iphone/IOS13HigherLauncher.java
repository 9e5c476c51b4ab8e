/*
 * Drives the external mdb command-line tool to push, refresh, restart, remove and watch logs of an
 * app on an iOS device. Most operations build a small JSON request by hand with buildItem,
 * buildKey, buildList and buildValue, write it to a temp file with getRequestFile, and run mdb
 * with -req on that file through executeMDB. Push operations map local files to device paths and
 * may add one marker file (an XML refresh list, a JSON update list, a reset file or a restart
 * command) as the last entry of the same push request. Log watching runs mdb in a background Job,
 * and clearApplicationLog shares the cancelToken field with it to stop that run. Temp files are
 * named from the millisecond clock under java.io.tmpdir.
 */
package com.prirovio.launcher.core.iphone;

import com.talralin.core.util.CollectionsUtil;
import com.google.gson.JsonArray;
import com.prirovio.core.utils.IOUtil;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.iphone.jna.idevice.IApplicationLogHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.win.WinDeviceLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Subclass of IPhoneLauncher that puts mobileTarget's UUID as the udid into every mdb request;
 * mobileTarget, logJob and isStoped are inherited from the parent.
 */
public class IOS13HigherLauncher extends IPhoneLauncher {
	/**
	 * Build the json item.
	 * 
	 * @param key
	 *            String.
	 * @param value
	 *            String.
	 * @return String.
	 */
	private String buildItem(String key, String value) {
		// Yields a key-value pair with no trailing comma, e.g. ("method","push") gives
		// "method":"push"; callers add the separating comma themselves.
		return buildKey(key) + buildValue(value);
	}

	/**
	 * Build the json array.
	 * 
	 * @param values
	 *            String[].
	 * @return String.
	 */
	private String buildList(String[] values) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (String value : values) {
			sb.append(buildValue(value) + ",");
		}
		// Drops the comma after the last element; for an empty array the last char is '[' so the
		// result is "[]". Example: {"a","b"} gives ["a","b"].
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Build the json key.
	 * 
	 * @param key
	 *            String.
	 * @return String.
	 */
	private String buildKey(String key) {
		return "\"" + key + "\":";
	}

	/**
	 * Build the json value.
	 * 
	 * @param value
	 *            String.
	 * @return String.
	 */
	private String buildValue(String value) {
		// escape backslashes and quotes so the value cannot break the json
		String escaped = value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
		return "\"" + escaped + "\"";
	}

	/**
	 * Write the request json string to a temp file.
	 * 
	 * @param reqBody
	 *            String.
	 * @return File.
	 */
	private File getRequestFile(String reqBody) {
		String tmpDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
		try {
			// The name is the tmpdir string with the current millisecond count and .req appended
			// directly.
			File tmp = new File(tmpDir + System.currentTimeMillis() + ".req"); //$NON-NLS-1$
			// String.getBytes uses the platform default charset, so the lengths differ only when
			// the body holds characters that encode to more than one byte; on Windows such bodies
			// are written as GBK, otherwise FileUtils uses the default charset.
			if (PlatformUtil.isWindows() && reqBody.getBytes().length != reqBody.length()) {
				FileUtils.writeStringToFile(tmp, reqBody, "gbk");
			} else {
				FileUtils.writeStringToFile(tmp, reqBody);
			}
			return tmp;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null signals a write failure; executeMDB turns it into an OperateException.
		return null;
	}

	public void deletePackage(Apps app) throws OperateException {
		// Builds {"method":"remove","params":{"udid":...,"appid":...,"files":[www dir, log dir,
		// debug path]}} so mdb removes the app's installed files, its log directory and the debug
		// path in one call.
		String appDir = WinDeviceLibrary.getWWWDir(app.getAppid());
		String appLogDir = getLogFileDir(app);
		String debugDir = getDebugPath();
		String udid = mobileTarget.getUuid();
		String appid = app.getId();
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(buildItem("method", "remove") + ",");
		sb.append(buildKey("params"));
		sb.append("{");
		sb.append(buildItem("udid", udid) + ",");
		sb.append(buildItem("appid", appid) + ",");
		sb.append(buildKey("files") + buildList(new String[] { appDir, appLogDir, debugDir }));
		sb.append("}");
		sb.append("}");
		executeMDB(sb.toString());
	}

	/**
	 * Execute the mdb.
	 * 
	 * @param request
	 *            String.
	 * @throws OperateException
	 */
	private void executeMDB(String request) throws OperateException {
		File reqFile = getRequestFile(request);
		if (reqFile == null) {
			throw new OperateException("", true);
		}
		try {
			String reqFilePath = reqFile.getAbsolutePath();
			// mdb gets the path with forward slashes, so Windows separators are converted.
			reqFilePath = reqFilePath.replace('\\', '/');
			System.err.println(reqFilePath);
			Process pro = new ProcessBuilder(getMdbFile(), "-req", reqFilePath).redirectErrorStream(true).start();
			// Reads the merged stdout and stderr until mdb closes them, then waits for it to exit.
			String errorString = IOUtil.read(pro.getInputStream());
			int result = pro.waitFor();
			// A non-zero exit prints mdb's merged output and fails the operation; the request file
			// is still removed in finally.
			if (result != 0) {
				System.err.println(new StringBuilder("[MDB] ").append(errorString).toString()); //$NON-NLS-1$
				throw new OperateException(Messages.IPhoneLauncher_Open_Write_File_Service_Failed, true);
			}
		} catch (InterruptedException | IOException e) {
			e.printStackTrace();
			throw new OperateException(Messages.IPhoneLauncher_Open_Write_File_Service_Failed, true);
		}finally{
			if(reqFile.exists()){
				reqFile.delete(); 
			}
		}
	}

	/**
	 * Get mdb file depend on opearting system.
	 * 
	 * @return String.
	 */
	private String getMdbFile() {
		String pluginDir = LanguageServer.getPluginPath();
		if (LanguageServer.DEBUG) {
			// In DEBUG mode the tool is taken from a macosx directory next to the plugin path,
			// e.g. /p/plugin becomes /p/macosx/launcher/tools/mdb/mdb.
			pluginDir = new File(pluginDir).getParent() + "/macosx"; //$NON-NLS-1$
		}
		String mdb = pluginDir + "/launcher/tools/mdb/mdb"; //$NON-NLS-1$
		if (PlatformUtil.isWindows()) {
			mdb = mdb + ".exe"; //$NON-NLS-1$
		}
		return mdb;
	}

	/**
	 * Write the 'refresh' file into a temp file, mapped to its path on the device.
	 * 
	 * @param app
	 *            Apps
	 */
	private Map<String, File> writeRefreshFiles(Apps app, String targetPath, Set<String> refrences) {
		Map<String, File> result = new HashMap<String, File>();
		System.out.println("************写刷新文件************");
		// Device path of the marker: the app's www directory plus .debug/.debug, or the shared
		// debug directory for uni-app vue projects.
		String fileName = WinDeviceLibrary.getWWWDir(app.getAppid()) + ".debug/.debug"; //$NON-NLS-1$
		if (app.getProject().isUniAppVue()) {
			fileName = WinDeviceLibrary.getDebugDir() + ".debug/.debug"; //$NON-NLS-1$
		}
		StringBuffer content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		content.append("<root>\n"); //$NON-NLS-1$
		// Each reference becomes one item with its leading slash removed and its path escaped for
		// an XML attribute, e.g. /pages/a.html gives <item path="pages/a.html"/>; with no
		// references a single item for targetPath is written instead.
		if (refrences != null && !refrences.isEmpty()) {
			for (String refrence : refrences) {
				if(refrence.startsWith("/")) {
					refrence=refrence.substring(1);
				}
				content.append("\t<item path=\""+WinDeviceLibrary.escapeXmlAttr(refrence)+"\"/>\n");
			}
		} else {
			content.append("\t<item path=\""+WinDeviceLibrary.escapeXmlAttr(targetPath)+"\"/>\n"); //$NON-NLS-1$
		}
		content.append("</root>");  //$NON-NLS-1$
		String tmpDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
		File debugTmpFile = new File(tmpDir + System.currentTimeMillis() + ".debug"); //$NON-NLS-1$
		try {
			FileUtils.writeStringToFile(debugTmpFile, content.toString());
			// The map holds one entry, device path to local temp file, or none if writing failed,
			// in which case callers push without a marker.
			result.put(fileName, debugTmpFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	public void pushResource(Apps app, String resourcePath, String resourceRefPath, String targetPath)
			throws OperateException {
		// References of the changed resource are collected so the marker can list every file
		// affected by it rather than just targetPath.
		Set<String> refrences = HMobileDeviceLauncher.getFileReference(app.getProject(), resourceRefPath);
		String appDir = WinDeviceLibrary.getWWWDir(app.getAppid()); 
		// The debug directory's www/ folder (its root for the nvue debug file) is chosen only with
		// needSendFlush, while the marker type below depends on the project type alone.
		if (app.isNeedSendFlush() && app.getProject().isUniAppVue()) {
			appDir = WinDeviceLibrary.getDebugDir() + (app.isNVueDebugFile(targetPath) ? "" : "www/");
		}
		Map<String, String> syncFiles = new HashMap<String, String>();
		// The leading slash is stripped so appDir + targetPath has no doubled slash and the marker
		// gets a relative path.
		if(targetPath.startsWith("/")){
			targetPath=targetPath.substring(1);
		}
		syncFiles.put(resourcePath, appDir + targetPath);
		Map<String, File> debugFiles = null;
		if (app.getProject().isUniAppVue()) {
			debugFiles = writeUniappUpdateFile(app, targetPath, refrences);
		} else {
			  debugFiles = writeRefreshFiles(app,targetPath, refrences);
		}

		File debugTmpFile =null;
		String fileName = null;
		try {
			if (CollectionsUtil.isNotEmpty(debugFiles)) {
				 // Each writer puts at most one entry, so only the first key is used.
				 fileName = debugFiles.keySet().iterator().next();
				 debugTmpFile = debugFiles.get(fileName);
			}
			// Pushes the resource and the marker together in one mdb request; the local marker
			// temp file is removed afterwards even if the push throws.
			syncFilesToDevice(syncFiles, app.getId(), debugTmpFile!=null?debugTmpFile.getAbsolutePath():null, fileName);
		}finally {
			if(debugTmpFile!= null && debugTmpFile.exists()){
				debugTmpFile.delete();
			}
		}

	}


	public void sendRestartCmd(Apps app) throws OperateException {
		System.out.println("************写重启文件************");
		// The restart command is pushed to .debug/.debug in the shared debug directory whatever
		// the project type.
		String fileName = WinDeviceLibrary.getDebugDir() + ".debug/.debug"; //$NON-NLS-1$
		StringBuffer content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		content.append("<root cmd=\"restart\">\n"); //$NON-NLS-1$
		content.append("</root>");  //$NON-NLS-1$
		Map<String, String> syncFiles = new HashMap<String, String>();	
		String tmpDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$		
		File debugTmpFile = new File(tmpDir + ".debug"); //$NON-NLS-1$
		try {
			FileUtils.writeStringToFile(debugTmpFile, content.toString());
			// syncFiles is empty, so the request carries only the marker entry. A failure writing
			// the temp file is printed and the method returns without running mdb; an
			// OperateException from the push still propagates.
			syncFilesToDevice(syncFiles,app.getId(),debugTmpFile.getAbsolutePath(), fileName);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}finally {
			if(debugTmpFile.exists()) {
				debugTmpFile.delete();
			}
		}
	}

	/**
	 * Use MDB to copy file from local to device.
	 * 
	 * @param syncFiles
	 *            Map.
	 * @param appid
	 *            String
	 */
	private void syncFilesToDevice(Map<String, String> syncFiles, String appid) throws OperateException {
		// Empty strings make the debug-file entry be skipped, so only syncFiles is pushed.
		syncFilesToDevice(syncFiles, appid, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	  /**
     * Use MDB to copy file from local to device.
     * @param syncFiles Map.
     * @param debugFileFrom String.
     * @param debugFileTo String. 
     * @param appid String
     */
	private void syncFilesToDevice(Map<String, String> syncFiles, String appid, String debugFileFrom, String debugFileTo) throws OperateException {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(buildItem("method", "push") + ",");
		sb.append(buildKey("params"));
		sb.append("{");
		sb.append(buildItem("udid", mobileTarget.getUuid()) + ",");
		sb.append(buildItem("appid", appid) + ",");
		// Produces e.g.
		// {"method":"push","params":{"udid":U,"appid":A,"files":[{"from":"C:/out/a.js","to":"D/a.js"},{"from":marker,"to":devicePath}]}};
		// only the local from paths get forward slashes, device paths are taken as given.
		sb.append(buildKey("files") + "[");
		if (CollectionsUtil.isNotEmpty(syncFiles)) {
			for (Map.Entry<String, String> entry : syncFiles.entrySet()) {
				sb.append("{");
				String fromPath = entry.getKey().replace('\\', '/');
				sb.append(buildItem("from", fromPath) + ",");
				sb.append(buildItem("to", entry.getValue()));
				sb.append("},");
			}
		}

		// The marker entry is appended only when both paths are non-empty, and it always comes
		// after the file entries.
		if (StringUtil.isNotEmpty(debugFileFrom) && StringUtil.isNotEmpty(debugFileTo)) {
			sb.append("{");
			debugFileFrom = debugFileFrom.replace('\\', '/');
			sb.append(buildItem("from", debugFileFrom) + ",");
			sb.append(buildItem("to", debugFileTo));
			sb.append("}" + ",");
		}
		// Removes the comma left by the last entry; with no entries the array stays [].
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		sb.append("}");
		sb.append("}");
		executeMDB(sb.toString());
	}

	public void pushResources(Apps app, String[] changeFiles) throws OperateException {
		String appDir = WinDeviceLibrary.getWWWDir(app.getAppid());
		// For uni-app vue projects with needSendFlush the files go to the debug directory's www
		// folder instead of the installed www directory.
		if (app.isNeedSendFlush() && app.getProject().isUniAppVue()) {
			appDir = WinDeviceLibrary.getDebugDir() + "www/";
		}
		String bin = app.getProjectOutputDir();
		Map<String, String> syncFiles = new HashMap<String, String>();
		for(String targetPath:changeFiles) {
			if(targetPath.startsWith("/")) {
				targetPath=targetPath.substring(1);
			}
			// Each changed file maps from the project output dir to the device dir by the same
			// relative path.
			syncFiles.put(bin + targetPath, appDir + targetPath); 
		}
		Map<String, File> debugFiles = null; 
		Set<String> refs = new HashSet<String>();
		// refs keep the original entries, leading slashes included; both marker writers strip
		// them.
		refs.addAll(Arrays.asList(changeFiles));
		if (app.getProject().isUniAppVue()) {
			// targetPath "/" is used only when refs is empty, which happens only for an empty
			// changeFiles array.
			debugFiles = writeUniappUpdateFile(app, "/", refs);
		} else {
	     	debugFiles = writeRefreshFiles(app,"/", refs);
		}	
	 
		File debugTmpFile =null;
		String fileName = null;
		try {
			if (CollectionsUtil.isNotEmpty(debugFiles)) {
				 fileName = debugFiles.keySet().iterator().next();
				 debugTmpFile = debugFiles.get(fileName);
			}
			syncFilesToDevice(syncFiles, app.getId(), debugTmpFile!=null?debugTmpFile.getAbsolutePath():null, fileName);
		}finally {
			if(debugTmpFile!= null && debugTmpFile.exists()){
				debugTmpFile.delete();
			}
		}
	}  

	public void pushPackage(Apps app) throws OperateException {
		String appid = app.getId();
		String localPath = app.getProjectOutputDir();
		String deviceAppDir = WinDeviceLibrary.getWWWDir(app.getAppid());
		if (app.isNeedSendFlush() && app.getProject().isUniAppVue()) {
			deviceAppDir = WinDeviceLibrary.getDebugDir() +"www/";
		}
		File containerDir = new File(localPath);
		// The output dir is both the walk start and the base for relative paths.
		Map<String, String> syncFiles = computeSyncFiles(containerDir, deviceAppDir, containerDir);
		// Nothing to push means no mdb call and no marker.
		if (syncFiles.isEmpty()) {
			return;
		}
		Map<String, File> debugFiles = null; 
		// With needSendFlush the marker lists the project's compile files; if there are none, only
		// uni-app vue projects get an update file with "/" and others get no marker. Without
		// needSendFlush a reset file naming the app is pushed instead.
		if (app.isNeedSendFlush()) {
			String[] files = app.getProject().getCompileFiles();
			if (files != null && files.length > 0) {
				Set<String> sets = new HashSet<String>();
				for (String f : files) {
					sets.add(f);
				}
				if (app.getProject().isUniAppVue()) {
					debugFiles = writeUniappUpdateFile(app, "", sets);
				} else {
					debugFiles = writeRefreshFiles(app,"", sets); 
				}
			} else if (app.getProject().isUniAppVue()) {
				debugFiles = writeUniappUpdateFile(app, "/", null);
			}
		} else {
			debugFiles = wirteReSetFile(app); 
		}
 		
		// Without a marker the two-argument overload pushes only the package files.
		if (CollectionsUtil.isEmpty(debugFiles)) {
			syncFilesToDevice(syncFiles, appid);
		} else {
			Iterator iterator = debugFiles.entrySet().iterator();
		    if(iterator.hasNext()){
		    	 Map.Entry<String, File> debugFile =(Map.Entry<String, File>) iterator.next();
		    	 syncFilesToDevice(syncFiles, appid, debugFile.getValue().getAbsolutePath(), debugFile.getKey());
		    }	 
		}
	}

		  	

	private Map<String, File> wirteReSetFile(Apps app) { 
		Map<String, File> result = new HashMap<String, File>(); 
		System.out.println("************写第一次运行文件************");
		// The reset marker goes to .reset in the shared debug directory and holds just the app's
		// getAppid value.
		String fileName = WinDeviceLibrary.getDebugDir() + ".reset"; 
		String content = app.getAppid(); 		
		String tmpDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$		
		File debugTmpFile = new File(tmpDir + System.currentTimeMillis() + ".debug"); //$NON-NLS-1$
		try {
			FileUtils.writeStringToFile(debugTmpFile, content.toString());
			result.put(fileName, debugTmpFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		return result;
	}

    private Map<String, File> writeUniappUpdateFile(Apps app, String targetPath, Set<String> refrences) {
        Map<String, File> result = new HashMap<String, File>();
        System.out.println("************写刷新文件************");
        // Non-vue projects get an empty map, which callers treat as no marker.
        if (!app.getProject().isUniAppVue()) {
            return result;
        }
        // The device name is update/ followed by the appid, the millisecond count and .json, so
        // each update gets its own device file.
        String fileName = WinDeviceLibrary.getDebugDir() + "update/"+app.getAppid() +System.currentTimeMillis()+".json"; //$NON-NLS-1$ //$NON-NLS-2$


        StringBuffer content = new StringBuffer();
		 JsonArray  array = new JsonArray();
        // Gson writes the list as a JSON string array with its own escaping, e.g. {"/a.js","b.js"}
        // gives ["a.js","b.js"], in set iteration order.
        if (refrences != null && !refrences.isEmpty()) {
            for (String refrence : refrences) {
                if(refrence.startsWith("/")) {
                    refrence=refrence.substring(1);
                }
				array.add(refrence);
            }
        } else {
			array.add(targetPath);
        }
		content.append(array.toString());
        String tmpDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
        File debugTmpFile = new File(tmpDir + System.currentTimeMillis() + ".debug"); //$NON-NLS-1$
        try {
            FileUtils.writeStringToFile(debugTmpFile, content.toString());
            result.put(fileName, debugTmpFile);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return result;
    }

	/**
	 * Compute the file need to sync to the device.
	 * 
	 * @param localDir
	 *            File.
	 * @param deviceAppDir
	 *            String.
	 * @return Map<String, String>.
	 */
	private Map<String, String> computeSyncFiles(File localDir, String deviceAppDir, File localAppDir) {
		Map<String, String> result = new HashMap<String, String>();
		if (!localDir.isDirectory()) {
			return result;
		}
		// Recurses into subdirectories; children for which isSpecName returns true against the
		// root are skipped along with their subtrees.
		for (File child : localDir.listFiles()) {
			if (!child.exists()) {
				continue;
			}
			if (HMobileDeviceLauncher.isSpecName(localAppDir, child, true)) {
				continue;
			}
			if (child.isFile()) {
				// Relative to the root, not the current dir, so nested files keep their path: root
				// /out/ and /out/js/a.js give deviceAppDir + "js/a.js".
				URI uri = localAppDir.toURI().relativize(child.toURI());
				result.put(child.getAbsolutePath(), deviceAppDir + uri.toString());
			} else {
				result.putAll(computeSyncFiles(child, deviceAppDir, localAppDir));
			}
		}
		return result;
	}

	/**
	 * Pushes only the refresh marker, with no file map.
	 */
	public void wirteRefreshFile(Apps app, String targetPath, Set<String> refrences) throws OperateException {
		Map<String, File> debugFiles = writeRefreshFiles(app, targetPath, refrences);
		 if(!debugFiles.isEmpty()){
			  Iterator iterator = debugFiles.entrySet().iterator();
			    if(iterator.hasNext()){
			    	 Map.Entry<String, File> entry =(Map.Entry<String, File>) iterator.next();
			    	 syncFilesToDevice(null,app.getId(), entry.getValue().getAbsolutePath(), entry.getKey()); //$NON-NLS-1$
			    }
		 }
	}

	/**
	 * Path of the token file that tells mdb to stop watching the log.
	 */
	private String cancelToken;

	public void getApplicationLog(Apps app) throws OperateException {
		// Cleared before scheduling so a run right after clearApplicationLog is not cancelled at
		// once.
		isStoped = false;
		// A one-element array is passed to getLogHandler; being final, it can be captured by the
		// anonymous Job.
		int[] index = new int[1];
		logJob = new Job("获取日志") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (monitor.isCanceled()||isStoped) { 
					return Status.CANCEL_STATUS;
				} 
				String logFile = getLogFilePath(app);
				IApplicationLogHandler logHandler = getLogHandler(index, app,monitor);
				StringBuilder sb = new StringBuilder();
				sb.append("{");
				sb.append(buildItem("method", "watch") + ",");
				sb.append(buildKey("params"));
				sb.append("{");
				sb.append(buildItem("udid", mobileTarget.getUuid()) + ",");
				sb.append(buildItem("appid", app.getId()) + ",");
				sb.append(buildItem("file", logFile));
				sb.append("}");
				sb.append("}");
				String tmpDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
				// A fresh token path per run is stored in the shared field so clearApplicationLog,
				// on another thread, can create that file; the file is not created here.
				cancelToken = tmpDir + System.currentTimeMillis() + ".token"; //$NON-NLS-1$
				cancelToken = cancelToken.replace('\\', '/');
				
				File reqFile = null;
				try {
					reqFile = getRequestFile(sb.toString());
					String reqFilePath = reqFile.getAbsolutePath();
					reqFilePath = reqFilePath.replace('\\', '/');
					System.err.println(reqFilePath);
					Process pro = Runtime.getRuntime().exec(new String[] { getMdbFile(), "-req", reqFilePath,
							"-cancelToken", cancelToken });
					BufferedReader reader = new BufferedReader(new InputStreamReader(pro.getInputStream()));
					String line = null;
					try {
						// Each stdout line of mdb's watch goes to the handler until mdb closes its
						// output; only then is the exit code checked, and stderr is printed on
						// failure.
						while ((line = reader.readLine()) != null) {
							logHandler.readLine(line);
						}
						int result = pro.waitFor();
						if (result != 0) {
							String errorString = IOUtil.read(pro.getErrorStream());
							System.err.println(new StringBuilder("[MDB] ").append(errorString).toString()); 
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						reader.close();
						pro.getErrorStream().close();
						pro.getOutputStream().close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (reqFile != null && reqFile.exists()) {
						reqFile.delete();
					}
				}
				return Status.OK_STATUS;
			}
		};
		// Runs as a hidden system job that is not shown to the user.
		logJob.setUser(false);
		logJob.setSystem(true);
		logJob.schedule();

	}

	/**
	 * Order: cancel the job, set isStoped so a run not yet started returns CANCEL_STATUS, then
	 * create the empty token file the running mdb was given; the field is cleared afterwards so a
	 * second call writes nothing.
	 */
	public void clearApplicationLog(Apps app) throws OperateException { 
		if (logJob != null) {
			logJob.cancel();
		}
		 
		isStoped = true;
		try {
			if (StringUtil.isNotEmpty(this.cancelToken)) {
				File token = new File(this.cancelToken);
				FileUtils.writeStringToFile(token, "");
				token.deleteOnExit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			this.cancelToken = ""; //$NON-NLS-1$
		}
	}

	/**
	 * Removes a single file under the installed www directory; the leading slash is stripped so
	 * the joined path has no doubled slash.
	 */
	public void deleteResource(Apps app, String resourceRefPath, String targetPath) throws OperateException {
		if(targetPath.startsWith("/")) {
			targetPath=targetPath.substring(1);
		}
		String appDir = WinDeviceLibrary.getWWWDir(app.getAppid());
		String udid = mobileTarget.getUuid();
		String appid = app.getId();
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(buildItem("method", "remove") + ",");
		sb.append(buildKey("params"));
		sb.append("{");
		sb.append(buildItem("udid", udid) + ",");
		sb.append(buildItem("appid", appid) + ",");
		sb.append(buildKey("files") + buildList(new String[] { appDir + targetPath}));
		sb.append("}");
		sb.append("}");
		executeMDB(sb.toString());
	}
}

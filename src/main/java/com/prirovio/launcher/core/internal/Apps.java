/*
 * Mutable holder for one app being run on a device: its ids, package name, owning project, base
 * and inner versions, resource folder and two flags. Apart from plain accessors it derives two
 * things. getProjectOutputDir picks the folder whose files are used as the app's source.
 * isNVueDebugFile recognises a fixed marker file name in a target path.
 */
package com.prirovio.launcher.core.internal;

import com.talralin.core.util.StringUtil;
import com.prirovio.language.Project;

import java.io.File;

public class Apps {
	private String id = null;
	
	public final static String IOS_ID = "io.dcloud.HBuilder";
	public final static String IOS_ID_OLD = "com.dheaven.h5builder";
	public final static String ANDROID_ID = "io.dcloud.HBuilder";
	public final static String QUICKAPP_ID = "io.dcloud.hbuilderx";
	public final static String ANDROID_ID_OLD = "com.dheaven.HBuilder";
	public final static String APPID = "HBuilder";
	public final static String ANDROID_PNAME = "io.dcloud.PandoraEntry";
	public final static String QUICKAPP_PNAME = "io.dcloud.qapp.QuickAppBaseActivity";
	/**
	 * Marker name that isNVueDebugFile compares against.
	 */
	public final static String NVUE_DEBUG_FILE = "__nvue_debug__";
	
	private Project project = null;
	
	/**
	 * Consulted by getProjectOutputDir only if it is non-null and exists on disk.
	 */
	private File resourcePath = null;
	
	private String basePath = null;
	
	private String baseVersion = null;
	
	private String innerVersion = null;
	
	private String packageName = null;
	
	private String appid = null;
	
	private String appName = null;
	
	private boolean needSendFlush = false;
	
	private boolean isRestart = false;
	
	
	public boolean isRestart() {
		return isRestart;
	}

	public void setRestart(boolean isRestart) {
		this.isRestart = isRestart;
	}

	/**
	 * Leaves resourcePath and appName null and both flags false. Those are set later through
	 * setters.
	 */
	public Apps(String id, String packageName, String appid, Project project, String basePath, String baseVersion,
			String innerVersion) {
		super();
		this.id = id;
		this.packageName = packageName;
		this.appid = appid;
		this.project = project;
		this.basePath = basePath;
		this.baseVersion = baseVersion;
		this.innerVersion = innerVersion;
		
	}

	/**
	 * Every field starts null or false, so setProject must be called before getProjectOutputDir.
	 */
	public Apps() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getBaseVersion() {
		return baseVersion;
	}

	public void setBaseVersion(String baseVersion) {
		this.baseVersion = baseVersion;
	}

	public String getInnerVersion() {
		return innerVersion;
	}

	public void setInnerVersion(String innerVersion) {
		this.innerVersion = innerVersion;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public File getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(File resourcePath) {
		this.resourcePath = resourcePath;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public boolean isNeedSendFlush() {
		return needSendFlush;
	}

	public void setNeedSendFlush(boolean needSendFlush) {
		this.needSendFlush = needSendFlush;
	}
	
	/**
	 * Precedence is as follows. A quick app, uni app or uni Vue project with a non-blank compile
	 * path uses that path. Otherwise an existing resource folder is used, and failing both, the
	 * project location. A trailing "/" is added when missing, e.g. "/work/demo" becomes
	 * "/work/demo/". The project and its location must be non-null.
	 */
	public String getProjectOutputDir() {
		String output = getProject().getLocation();
		if ((project.isQuickApp() || project.isUniApp() || project.isUniAppVue()) && StringUtil.isNotBlank(project.getCompilePath())) {
			output = project.getCompilePath();
		} else {
			if (getResourcePath() != null && getResourcePath().exists()) {
				output = getResourcePath().getAbsolutePath();
			}
		}
		if(!output.endsWith("/")){
		  output += "/";
		}
		System.err.println("source dir:"+ output);
		return output;
		
		
	}

	public boolean isNVueDebugFile(String targetPath) {
		if (StringUtil.isEmpty(targetPath)) {
			return false;
		}
		// Paths containing "/" match on the ending alone. So "pages/__nvue_debug__" is true, and
		// so is any path whose last characters are the marker.
		if (targetPath.contains("/")) {
			return targetPath.endsWith(NVUE_DEBUG_FILE);
		}
		// Without "/", only the exact marker matches, so a path using backslashes as separators
		// also lands here.
		return NVUE_DEBUG_FILE.equals(targetPath);
	}
	
	
	
}

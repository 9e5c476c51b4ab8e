/*
 * Represents one project folder on disk. Its path, URI and name are fixed at construction, while
 * nature tags added through addNature drive the type checks and the choice of source root. Library
 * lists are stored in a setting.json under LanguageServer.appDataDir, in a folder named by the MD5
 * hex of the project's absolute path. addLibraries, removeLibraries and libraries each derive that
 * same location, so they read and write one shared file, and hasLibrary reads it again on every
 * call. accept walks the folder tree for a visitor, and getPkgInfo parses package.json files with
 * Gson.
 */
package com.prirovio.language;

import com.talralin.core.logging.IdeLog;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.index.core.Index;
import com.talralin.index.core.IndexManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class Project {

	public final static String MAIN_CONFIG = "manifest.json";
	public final static String APP_STREAM_FILE_NAME = "appstream.json";
	public final static String PROJECT_UNPACKAGE_DIR = "unpackage";
	public final static String DEPENDENCIES_KEY = "dependencies";
	public final static String JSON_CONFUSION = "confusion";
	public final static String WAP2APP_SERVER_APPEND_CSS = "server_index_append.css";
	public final static String WAP2APP_APPID_APPEND_CSS = ".append.css";
	public final static String UNIAPP_VUE_TEMP_APPID = "__UNI__temp__";
	public final static String WAP2APP_APPID_PREFIX = "__W2A__";
	private URI uri;
	private String name;
	private File project;
	private String path;
	private String appid;
	private String compilePath;
	private String appName;
	private String[] compileFiles;
	public String pagePath;
	public String pageQuery;
	

	static public final String NATURE_QUICKAPP = "QuickApp";
	static public final String NATURE_UNIAPP = "UniApp";
	static public final String NATURE_UNIAPP_VUE = "UniApp_Vue";
	static public final String NATURE_WAP2APP = "Wap2App";
	static public final String NATURE_APP = "App";
	static public final String NATURE_WEB = "Web";
	static public final String NATURE_MINIAPP = "MiniApp";

	/**
	 * Starts empty and is filled only by addNature; being a list, it keeps duplicates, and
	 * hasNature is a plain contains check.
	 */
	private List<String> fNatures = new ArrayList<>();

	/**
	 * The absolute path, URI and name are derived once here and the path need not exist; setName
	 * later changes only the name, never path or uri.
	 */
	public Project(String projectPath) {
		project = new File(projectPath);
		path = project.getAbsolutePath();
		uri = project.toURI();
		name = project.getName();
		init(projectPath);
	}
	
	public File getProjectFile()
	{
		return project;
	}

	/**
	 * File(URI) accepts only an absolute hierarchical file-scheme URI and throws
	 * IllegalArgumentException for anything else.
	 */
	public Project(URI containerURI) {
		this(new File(containerURI).getAbsolutePath());
	}

	private void init(String projectPath) {

	}

	public boolean hasNature(String nature) {
		return fNatures.contains(nature);
	}

	public boolean isWap2AppProject() {
		return hasNature(NATURE_WAP2APP);
	}

	public boolean isQuickApp() {
		return hasNature(NATURE_QUICKAPP);
	}

	public boolean isUniApp() {
		return hasNature(NATURE_UNIAPP);
	}

	public boolean isUniAppVue() {
		return hasNature(NATURE_UNIAPP_VUE);
	}

	public URI getURI() {
		return this.uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Index getIndex() {
		return IndexManager.instance().getIndex(getURI());
	}

	/**
	 * Always false here, so relativize always goes through URI.relativize.
	 */
	public boolean isNull() {
		return false;
	}

	/**
	 * Only the key "es6" is recognised, and it is true exactly when the QuickApp nature is
	 * present; every other key yields defaultValue.
	 */
	public boolean getAttribute(String key, boolean defaultValue) {
		if ("es6".equals(key)) {
			return hasNature(NATURE_QUICKAPP);
		}
		return defaultValue;
	}

	/**
	 * URI.relativize hands back the argument unchanged when it does not lie under the project URI.
	 */
	public URI relativize(URI fileuri) {
		if (this.isNull()) {
			return fileuri;
		}
		return this.getURI().relativize(fileuri);

	}

	public URI getRelativeDocumentPath(URI uri) {
		return this.getURI().relativize(uri);
	}

	public URI getRelativeSourceRootPath(URI uri) {
		return this.getSourceRoot().relativize(uri);
	}

	public URI getSourceRoot() {
		// src is used only when the UniApp_Vue nature is set and src, src/manifest.json and
		// src/pages.json all exist; for example, a UniApp_Vue project lacking src/pages.json falls
		// back to the project root.
		if (hasNature(NATURE_UNIAPP_VUE) && this.getFile("src").exists() && this.getFile("src/manifest.json").exists()
				&& this.getFile("src/pages.json").exists()) {
			return this.getFile("src").toURI();
		}
		return this.getURI();
	}

	public String encoderByMd5(String str) {
		try {
			// 确定计算方法
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Hashes the bytes of the platform default charset, so non-ASCII paths can hash
			// differently on machines with different defaults.
			md5.update(str.getBytes());
			// BigInteger with signum 1 reads the digest as positive, and toString(16) drops
			// leading zeros; a 30-digit result gets two "0" prepended below to reach 32.
			String newstr = new BigInteger(1, md5.digest()).toString(16);
			int md5Len = 32;
			if (newstr.length() < md5Len) {
				int diff = md5Len - newstr.length();
				for (int i = 0; i < diff; i++) {
					newstr = "0" + newstr;
				}
				return newstr;
			}
			return newstr;
		} catch (Exception e) {
			System.err.println("MD5加密出现错误");
			return "";
		}

	}

	public void addLibraries(String[] libraries) {
		File pro = new File(this.getURI());
		if (pro.exists()) {
			// Backslashes become slashes before hashing so a path written with either separator
			// maps to the same settings folder.
			String md5Name = encoderByMd5(pro.getAbsolutePath().replace('\\', '/'));
			File config = new File(LanguageServer.appDataDir + "/projects/" + md5Name + "/setting.json");
			if (config.exists()) {
				try {
					String json = FileUtils.readFileToString(config);
					@SuppressWarnings("unchecked")
					Map<String, Object> settings = new Gson().fromJson(json, HashMap.class);
					// An empty file parses to null, in which case nothing is written.
					if (settings != null) {
						if (settings.containsKey("libraries")) {
							Object libs = settings.get("libraries");
							if (libs instanceof List<?>) {
								List list = ((List) libs);
								Set set = new HashSet<>();
								set.addAll(list);
								set.addAll(Arrays.asList(libraries));
								// list is the object held inside settings, so clearing and
								// refilling it updates the map in place; passing through a HashSet
								// removes duplicates but loses the stored order.
								list.clear();
								list.addAll(set);
							}
						} else {
							List<String> libs = new ArrayList<>();
							libs.addAll(Arrays.asList(libraries));
							settings.put("libraries", libs);
						}
						
						// The whole map is written back, so other keys survive, but Gson reads
						// untyped JSON numbers as doubles, so a stored 3 comes back as 3.0.
						Gson gson = new GsonBuilder().setPrettyPrinting().create();
						String jsonContent = gson.toJson(settings);
						FileUtils.writeStringToFile(config, jsonContent);
					}
				} catch (IOException e) {
					IdeLog.logError(null, e);
				}
			}else {
				try {
					// With no existing file, the new content is a serialised ProjectSetting
					// carrying only these libraries; commons-io creates missing parent folders
					// when writing.
					ProjectSetting setting = new ProjectSetting();
					setting.libraries = libraries;
					Gson gson = new GsonBuilder().setPrettyPrinting().create();
					String jsonContent = gson.toJson(setting);
					FileUtils.writeStringToFile(config, jsonContent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public boolean hasLibrary(String library) {
		String[] libraries = this.libraries();
		if (libraries != null && libraries.length > 0) {

			// Exact, case-sensitive string match against the list re-read from disk.
			return Arrays.asList(libraries).contains(library);
		}
		return false;
	}

	/**
	 * remove libraries
	 * 
	 * @param libraries
	 */
	public void removeLibraries(String[] libraries) {
		// List.remove(Object) drops only the first match of each name, and the file is rewritten
		// only when "libraries" holds a list; a missing project or settings file leaves everything
		// untouched.
		File pro = new File(this.getURI());
		if (pro.exists()) {
			String md5Name = encoderByMd5(pro.getAbsolutePath().replace('\\', '/'));
			File config = new File(LanguageServer.appDataDir + "/projects/" + md5Name + "/setting.json");
			if (config.exists()) {
				try {
					String json = FileUtils.readFileToString(config);
					@SuppressWarnings("unchecked")
					Map<String, Object> settings = new Gson().fromJson(json, HashMap.class);
					if (settings != null && settings.containsKey("libraries")) {

						Object libs = settings.get("libraries");
						if (libs instanceof List<?>) {
							List list = ((List) libs);
							for (String lib : libraries) {
								list.remove(lib);
							}
							Gson gson = new GsonBuilder().setPrettyPrinting().create();
							String jsonContent = gson.toJson(settings);
							FileUtils.writeStringToFile(config, jsonContent);
						}
					}
				} catch (IOException e) {
					IdeLog.logError(null, e);
				}
			}
		}
	}

	/**
	 * current libraries
	 * 
	 * @return libraries
	 */
	public String[] libraries() {
		// An empty array comes back when the URI is null, the project or settings file is missing,
		// no libraries are stored, or reading fails.
		List<String> libs = new ArrayList<>();
		if (this.getURI() == null) {
			return libs.toArray(new String[0]);
		}
		File pro = new File(this.getURI());
		if (pro.exists()) {
			String md5Name = encoderByMd5(pro.getAbsolutePath().replace('\\', '/'));
			File config = new File(LanguageServer.appDataDir + "/projects/" + md5Name + "/setting.json");
			if (config.exists()) {
				String text = "";
				try {
					String json = FileUtils.readFileToString(config);
					text = json;
					// Unlike the map parse used by add and remove, this reads into the typed
					// ProjectSetting, and a syntax error also logs the raw text.
					ProjectSetting setting = new Gson().fromJson(json, ProjectSetting.class);
					if (setting != null) {
						if (setting.libraries != null) {
							return setting.libraries;
						}
					}
				} catch (JsonSyntaxException e) {
					IdeLog.logError(null, e);
					IdeLog.logError(null, text);

				} catch (IOException e) {
					IdeLog.logError(null, e);
				}
			}
		}

		return libs.toArray(new String[0]);
	}

	public void accept(IProjectVisitor visitor) {
		// Breadth-first walk that visits descendants only, never the project folder itself; a
		// directory's children are queued only when visit returns true.
		File projectFile = new File(this.getURI());
		if (projectFile.exists()) {
			Queue<File> visitQuene = new LinkedList<>();
			if (projectFile.isDirectory()) {
				for (File child : projectFile.listFiles()) {
					visitQuene.offer(child);
				}
			}
			while (!visitQuene.isEmpty()) {
				File file = visitQuene.poll();
				// Entries deleted between queueing and polling are skipped.
				if (file == null || !file.exists())
					continue;
				try {
					boolean visitChild = visitor.visit(file);
					if (visitChild && file.isDirectory()) {
						File[] children = file.listFiles();
						if (children != null) {
							for (File child : children) {
								visitQuene.offer(child);
							}
						}
					}
				} catch (CoreException e) {
					// Identity comparison with the shared cancel status ends the whole walk; any
					// other CoreException is printed and the walk goes on.
					if (e.getStatus() == Status.CANCEL_STATUS) {
						break;
					}
					e.printStackTrace();
				}

			}
		}
	}

	public File getFile(String path) {
		// Resolved against the project folder with no existence check.
		return new File(project, path);
	}

	public String getSourceLocation() {
		File file = new File(getSourceRoot());
		return file.getAbsolutePath();
	}

	public String getLocation() {
		return path;
	}
	
	public URI getLocationURI() {
		return this.getURI();
	}

	public void addNature(String projectNature) {
		// Names rejected by StringUtil.isNotEmpty are dropped, but the same nature can be added
		// twice.
		if (StringUtil.isNotEmpty(projectNature)) {
			fNatures.add(projectNature);
		}
	}

	public JSIndexQueryHelper getJSIndexQueryHelper(TextDocument doc) {
		return JSIndexQueryHelper.createIndexHelper(this, doc);
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getCompilePath() {

		// A non-blank path is resolved against the process working directory when relative; null
		// or blank values are returned as stored.
		if(StringUtil.isNotBlank(compilePath))
			return new File(compilePath).getAbsolutePath();
		return compilePath;
	}

	public void setCompilePath(String compilePath) {
		this.compilePath = compilePath;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String[] getCompileFiles() {
		return compileFiles;
	}

	public void setCompileFiles(String[] compileFiles) {
		this.compileFiles = compileFiles;
	}
	
	public String getPagePath() {
		return pagePath;
	}

	public void setPagePath(String pagePath) {
		this.pagePath = pagePath;
	}
	
	public String getPageQuery() {
		return pageQuery;
	}

	public void setPageQuery(String pageQuery) {
		this.pageQuery = pageQuery;
	}
	
	public Map<?, ?> getPkgInfo(){
		File pkgFile = this.getFile("package.json");
		if (pkgFile.exists()) {
			try (FileReader reader = new FileReader(pkgFile)) {
				// Gson yields a map of the JSON object, and the method returns null when the file
				// is missing or cannot be read or parsed.
				return new Gson().fromJson(reader, Map.class);
			} catch (JsonSyntaxException | JsonIOException | IOException e) {
				System.err.println("Parse project package.json with error : " + e.getMessage());
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 获取模块的包信息
	 * @param module 模块名
	 * @return
	 */
	public Map<?, ?> getPkgInfo(String module){
		// The module name goes straight into the path: "lodash" resolves to
		// node_modules/lodash/package.json, and a scoped "@scope/pkg" resolves to a nested folder.
		File pkgFile = this.getFile("node_modules/"+module+"/package.json");
		if (pkgFile.exists()) {
			try (FileReader reader = new FileReader(pkgFile)) {
				return new Gson().fromJson(reader, Map.class);
			} catch (JsonSyntaxException | JsonIOException | IOException e) {
				System.err.println("Parse module "+ module +" package.json with error : " + e.getMessage());
				return null;
			}
		}
		return null;

	}
	
	public boolean exists() {
        return project.exists();
    }
	
	public boolean isExternal() {
        // True when the project path is a regular file rather than a folder; false for a missing
        // path or a directory.
        if (project.exists() && project.isFile()) {
            return true;
        }
        return false;
    }
}

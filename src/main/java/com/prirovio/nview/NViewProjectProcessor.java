/*
 * Turns wap2app project files into their compiled form by running a Node script, index.js, from
 * the launcher's tools/nview directory. enable decides whether a project or a file name is
 * handled. processFile runs the script and parses the JSON it prints into a ProcessorResult, and
 * processProject is the same call with no file. The project's <appid>.append.css file is handled
 * in Java without Node: it is copied to server_index_append.css in the destination directory.
 */
package com.prirovio.nview;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.wink.json4j.JSON;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**使用nview 处理工程文件*/
public class NViewProjectProcessor implements IProjectProcessor{
	
	/**
	 * Compared against a file name that has already been lowercased, so "Home.NVIEW" still
	 * matches.
	 */
	private static String SUFFIX_NVIEW = ".nview";
	
	/**工具路径*/
	private File toolsDir = null;

	@Override
	public boolean enable(Project project) {
		// A project whose isWap2AppProject call throws is treated as not handled, the same as a
		// null project.
		try {
	    	if(project != null && project.isWap2AppProject()){
	    		return true;
	    	}else{
	    		return false;
	    	}
	    } catch (Exception e) {
	    	return false;
	    }
	}
	
	@Override
	public boolean enable(Project project, String fileName) {
		if(fileName != null && fileName.length() > 0){
	    	// Lowercasing first makes every suffix test case-insensitive, so "App.JS" passes as
	    	// ".js"; a null project throws inside the try and gives false.
	    	fileName = fileName.toLowerCase();
	    	try {
	    		if(!project.isWap2AppProject()){
	    			return false;
	    		}
		    	if(!fileName.endsWith(".js") 
		    			&& !fileName.endsWith(SUFFIX_NVIEW)
		    			&& !fileName.equals("sitemap.json")
		    			&& !fileName.equalsIgnoreCase(project.getAppid()+ ".append.css")){
		    		return false;
		    	}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		return false;
	    	}
    	}else{
    		return false;
    	}
    	return true;
	}

	@Override
	public ProcessorResult processFile(Project project, File projectDir, File destDir, File file, Profile profile) throws IOException {
		// The file name is built from the appid, so for appid "abc" this is
		// projectDir/abc.append.css.
		File wap2appAppidAppendCSSFile = new File(projectDir, project.getAppid()+ ".append.css");
		boolean isWap2App = project.isWap2AppProject();
		// A change to the append-css file never reaches Node: if the file exists it is copied and
		// reported as source and output, and if it was deleted the copied server_index_append.css
		// is reported for deletion instead.
		if(file != null && isWap2App && wap2appAppidAppendCSSFile.equals(file)){
			if(file.exists()){
				File toFile = new File(destDir, "server_index_append.css");
				FileUtils.copyFile(wap2appAppidAppendCSSFile, toFile);
				List<String> compileSrcFiles = Arrays.asList(new String[]{wap2appAppidAppendCSSFile.getName()});
				List<String> compileDestFiles = Arrays.asList(new String[]{toFile.getName()});
				ProcessorResult result = new ProcessorResult(projectDir, destDir, compileSrcFiles, compileDestFiles, null);
				return result;
			}
			ProcessorResult result = new ProcessorResult(projectDir, destDir, null, null, null, "server_index_append.css");
			return result;
		}
		String command = LauncherTools.NODE_PATH;
		String projectPath = projectDir.getAbsolutePath().replace("\\", "/");
		// For a whole-project run the script is passed the literal text "null" as its file
		// argument.
		String filePath = file == null? "null" : file.getAbsolutePath().replace("\\", "/");
		String destPath = destDir.getAbsolutePath().replace("\\", "/");
		/**调用 node 执行工具目录下的 index.js 进行处理*/
		ProcessBuilder processBuilder = new ProcessBuilder(command, "index.js", projectPath, filePath, destPath, profile.toString().toLowerCase());
		// Merging stderr into stdout sends any error text the script prints into the same buffer,
		// so it ends up in the thrown message.
		processBuilder.redirectErrorStream(true);
		// When getToolsDir returns null, ProcessBuilder runs the script from the JVM's current
		// directory.
		processBuilder.directory(getToolsDir());
		Process process = processBuilder.start();
		BufferedReader reader = null;
		try {
			StringBuilder outStr = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while((line = reader.readLine()) != null){
				// Blank lines are dropped and the rest are joined with "\r\n" before the output is
				// parsed.
				if(StringUtil.isNotBlank(line)){
					outStr.append(line).append("\r\n");
				}
			}
			// Any non-blank output goes on to parsing; no output at all falls through to an empty
			// result.
			if(outStr.length() > 1){
				try {
					List<String> compileSrcFiles = new ArrayList<String>();
					List<String> compileDestFiles = new ArrayList<String>();
					List<String> sourceMapFiles = new ArrayList<String>();
					// The whole output has to be one JSON document, so any extra log text makes
					// the parse fail and ends in the catch below.
					JSONArtifact artifact = JSON.parse(outStr.toString());
					if(artifact instanceof JSONObject){
						JSONObject json = ((JSONObject)artifact);
						// "exclude" entries become compileSrcFiles (sources the caller may delete
						// from the destination), "compile" entries become compileDestFiles, and
						// "sourceMap" entries become sourceMapFiles; empty strings are skipped.
						JSONArray array = json.optJSONArray("exclude");
						if(array != null){
							for(int i = 0; i < array.length(); i++){
								String path  = array.optString(i);
								if(StringUtil.isNotEmpty(path))
									compileSrcFiles.add(path);
							}
						}
						array = json.optJSONArray("compile");
						if(array != null){
							for(int i = 0; i < array.length(); i++){
								String path  = array.optString(i);
								if(StringUtil.isNotEmpty(path))
									compileDestFiles.add(path);
							}
						}
						array = json.optJSONArray("sourceMap");
						if(array != null){
							for(int i = 0; i < array.length(); i++){
								String path  = array.optString(i);
								if(StringUtil.isNotEmpty(path))
									sourceMapFiles.add(path);
							}
						}
						if(file != null && !file.exists()){
							// A deleted file is reported by its path relative to the project:
							// projectDir /p and file /p/pages/a.nview give "/pages/a.nview".
							String src = file.getAbsolutePath().substring(projectDir.getAbsolutePath().length()).replace("\\", "/");
							ProcessorResult result = new ProcessorResult(projectDir, destDir, compileSrcFiles, compileDestFiles, sourceMapFiles, src);
							return result;
						}else{
							// On a whole-project run, or when the file still exists, the append
							// css is copied again and added to both lists.
							if(isWap2App && wap2appAppidAppendCSSFile.exists()){
								File toFile = new File(destDir, "server_index_append.css");
								FileUtils.copyFile(wap2appAppidAppendCSSFile, toFile);
								compileSrcFiles.add(wap2appAppidAppendCSSFile.getName());
								compileDestFiles.add(toFile.getName());
							}
							ProcessorResult result = new ProcessorResult(projectDir, destDir, compileSrcFiles, compileDestFiles, sourceMapFiles);
							return result;
						}
						
					}
				} catch (JSONException e) {
					// A deleted .nview file whose script output is a non-JSON ENOENT error is
					// treated as a removal: /p/pages/a.nview gives deleteDestFile
					// "/pages/a.nview.js".
					if(file != null && !file.exists() 
							&& outStr.toString().contains("Error: ENOENT: no such file or directory, open")
							&& file.getName().toLowerCase().endsWith(".nview")){
						String src = file.getAbsolutePath().substring(projectDir.getAbsolutePath().length()).replace("\\", "/") + ".js";
						ProcessorResult processorResult = new ProcessorResult(projectDir, destDir, null, null, null, src);
						return processorResult;
					}
				}
				
				// Reached when the output is valid JSON but not an object, or fails to parse and
				// is not the ENOENT case; the script's output becomes the exception message.
				if(file != null){
					throw new IOException("文件 "+file.getAbsolutePath()+" 转换失败，失败原因:\r\n" +outStr.toString());
				}else{
					throw new IOException("项目 "+projectDir.getName()+" 转换失败，失败原因:\r\n" +outStr.toString());
				}
			}
			return new ProcessorResult();
		} finally{
			IOUtils.closeQuietly(reader);
		}
	}

	@Override
	public ProcessorResult processProject(Project project, File projectDir, File destDir, Profile profile) throws IOException {
		return processFile(project, projectDir, destDir, null, profile);
	}

	/**
	 * 获取工具路径
	 */
	private File getToolsDir(){
		// The cached directory is rebuilt when it was never set or no longer exists on disk.
		if(toolsDir == null || !toolsDir.exists()){
			try {
				if(LauncherTools.LAUNCHER_DIR==null){
					// LAUNCHER_DIR may still be null after this call, in which case the method
					// returns null.
					LanguageServer.initLauncher();
				}
				if(LauncherTools.LAUNCHER_DIR != null){
					toolsDir = new File(LauncherTools.LAUNCHER_DIR, "tools/nview");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return toolsDir;
	}
}

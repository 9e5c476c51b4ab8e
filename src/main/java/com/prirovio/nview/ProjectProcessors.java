/*
 * Static entry point that builds a single NViewProjectProcessor on first use and routes project
 * and file conversions through it. Both methods return an empty result when no Node path is
 * configured or the project is not handled. Only processorProject deletes files, and only when
 * asked to.
 */
package com.prirovio.nview;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Project;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 
 *	处理工程相关文件
 */
public class ProjectProcessors {
	
	/**
	 * Shared by both static methods and created once; it stays null if the constructor throws.
	 */
	private static IProjectProcessor projectProcessor = null;
	
	/**
	 * 初始化文件处理器，用于app工程文件转换，修改，删除处理
	 * */
	private static void initProjectFileProcessors(){
		if(projectProcessor == null){
			try {
				projectProcessor = new NViewProjectProcessor();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static ProcessorResult processorProject(Project project, File projectDir, File destDir, boolean delCompileSrcFiles, IProjectProcessor.Profile profile)
			throws IOException {
		initProjectFileProcessors();
		try {
			ProcessorResult result = new ProcessorResult();
			// Without a Node executable nothing is converted and the empty result goes back to the
			// caller.
			if(StringUtil.isBlank(LauncherTools.NODE_PATH)){
				return result;
			}
			if(projectProcessor.enable(project)){
				// The project directory is passed as both source and destination, so the script
				// writes its output into the project itself, while the excluded sources are
				// deleted from destDir.
				result = projectProcessor.processProject(project, projectDir, projectDir, profile);
				if(!delCompileSrcFiles){
					return result;
				}
				if(result.isEmpty()){
					return result;
				}
				if(!result.compileSrcFiles.isEmpty()){
					for(String compileSrcFile : result.compileSrcFiles){
						FileUtils.deleteQuietly(new File(destDir, compileSrcFile));
					}
				}
				return result;
			}
			return result;
		}catch(IOException e){
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ProcessorResult();
	}
	
	/**
	 * 处理项目中的指定文件
	 * @throws IOException 
	 */
	public static ProcessorResult processorFileInProject(Project project, File file, IProjectProcessor.Profile profile) 
			throws IOException{
		initProjectFileProcessors();
		if(StringUtil.isBlank(LauncherTools.NODE_PATH)){
			return new ProcessorResult();
		}
		if(projectProcessor != null && projectProcessor.enable(project)){
			// A null file, a file no longer on disk (so its output can be removed) or an accepted
			// name is processed; other names give an empty result.
			if(file == null || !file.exists() || projectProcessor.enable(project, file.getName())){
				// Single-file output goes to the shared temp directory, not to a caller-chosen
				// destination.
				return projectProcessor.processFile(project, project.getProjectFile(), NViewTools.getTempDir(), file, profile);
			}
		}
		return new ProcessorResult();
	}
}

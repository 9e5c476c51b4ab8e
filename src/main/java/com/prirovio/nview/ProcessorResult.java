/*
 * Holds the outcome of one nview conversion: where it ran, which files were produced, which
 * sources can go, which files need source maps, and at most one destination file to delete.
 */
package com.prirovio.nview;

import com.prirovio.core.utils.CollectionsUtil;
import com.prirovio.core.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 文件处理结果
 */
public class ProcessorResult {
	
	/**文件或文件所在的项目目录*/
	public final File srcDir;

	/**编译目标文件或目录*/
	public final File destDir;

	/**编译生成的目标文件列表*/
	public final List<String> compileDestFiles ;
	/**编译后不再需要、可从目标目录删除的源文件列表*/
	public final List<String> compileSrcFiles;
	/**编译后需要重映射的文件列表*/
	public final List<String> sourceMapFiles;
	/**需要删除目标文件*/
	public final String deleteDestFile;
	
	public ProcessorResult(){
		this(null, null, null, null, null);
	}
	
	public ProcessorResult(File srcDir, File destDir, List<String> compileSrcFiles, List<String> compileDestFiles, List<String> sourceMapFiles){
		this(srcDir, destDir,compileSrcFiles, compileDestFiles,sourceMapFiles, null);
	}
	
	public ProcessorResult(File srcDir, File destDir, List<String> compileSrcFiles, List<String> compileDestFiles, List<String> sourceMapFiles, String deleteDestFile){
		this.srcDir = srcDir;
		this.destDir = destDir;
		// A null list is swapped for a new empty one, so callers can iterate all three lists
		// without checking for null.
		this.compileSrcFiles = compileSrcFiles == null? new ArrayList<String>() : compileSrcFiles;
		this.compileDestFiles = compileDestFiles == null? new ArrayList<String>() : compileDestFiles;
		this.sourceMapFiles = sourceMapFiles == null? new ArrayList<String>() : sourceMapFiles;
		this.deleteDestFile = deleteDestFile;
	}
	
	/**
	 * True only when all three lists and deleteDestFile are empty; srcDir and destDir are not
	 * taken into account, so a result with directories but no files still counts as empty.
	 */
	public boolean isEmpty(){
		if(CollectionsUtil.isEmpty(compileSrcFiles)
				&& CollectionsUtil.isEmpty(compileDestFiles)
				&& StringUtil.isEmpty(deleteDestFile) && CollectionsUtil.isEmpty(sourceMapFiles)){
			return true;
		}else{
			return false;
		}
	}
}

/*
 * Locates and binds a native tool library through JNA once per JVM, when the class is first
 * loaded. The static block first, on Windows only, adds the library's folder to the process Path
 * and the library path properties. It then loads the library file by absolute path and maps the
 * interface onto it. The path and the bound library are kept in shared static fields that later
 * calls reuse.
 */
package com.prirovio.launcher.core.idevice;

import com.prirovio.core.utils.Environment;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.launcher.core.idevice.md.CommonToolLibrary;
import com.prirovio.launcher.tools.LauncherTools;
import com.sun.jna.Native;
import com.sun.jna.Platform;

import java.io.File;

public class CommonToolLibraryFinder {
	
	
	/**
	 * Stays null while loading fails, so every getCommonToolLibrary call retries the load.
	 */
	public static CommonToolLibrary ANDROIDLIBRARY = null;
	
	/**
	 * Empty until getPath fills it from LauncherTools, after which that value is reused.
	 */
	public static String path = "";
	
	static {
		loadPath();
		getCommonToolLibrary();
	}
	
	private static void loadPath(){
		if(Platform.isWindows()){
			String path  = getPath();
			if(StringUtil.isNotBlank(path)){
				File file = new File(path);
				if(!file.exists()){
					return;
				}
				// The library's parent folder is appended after the existing entries, so folders
				// already on Path are searched first.
				String envPath = System.getenv("Path");
			
				envPath = envPath + File.pathSeparator + file.getParent();
				
				Environment.setEnv("Path", envPath);
				
				
				System.setProperty("LD_LIBRARY_PATH", file.getParent());
				
				System.setProperty("java.library.path", file.getParent());
				
			
			}
		}
		
	}
	
	
	/**
	 * A blank cached value, including the initial empty string, is replaced by
	 * LauncherTools.LIBRARY_PATH on each call until that value is non-blank.
	 */
	private static String getPath(){
		if(StringUtil.isNotBlank(path)){
			return path;
		}
		path = LauncherTools.LIBRARY_PATH;
		return path;
	}
	
	/**
	 * Returns false for a blank or missing path. Any Throwable from System.load, including
	 * UnsatisfiedLinkError, is printed and reported as false instead of being thrown.
	 */
	private static boolean loadAndroidLibrary() {
		String path  = getPath();
		boolean isExists = StringUtil.isNotBlank(path);
		if(isExists){
			File file = new File(path);
			isExists = file.exists();
		}
		if(isExists){
			try {
				System.load(path);
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * 初始化并获取library 
	 */
	public static CommonToolLibrary getCommonToolLibrary(){
		if(ANDROIDLIBRARY != null){
			return ANDROIDLIBRARY;
		}else{
			if(loadAndroidLibrary()){
				// With no library name, JNA maps the interface against symbols already in the
				// current process, which is why System.load must succeed first.
				ANDROIDLIBRARY  = (CommonToolLibrary) Native.loadLibrary(CommonToolLibrary.class);
			}else{
				return null;
			}
		}
		return ANDROIDLIBRARY;
	}

}

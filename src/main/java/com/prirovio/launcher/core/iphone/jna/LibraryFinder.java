/*
 * Locates and loads the native libraries used to talk to mobile devices, then hands out cached JNA
 * bindings to them. Class loading runs loadPath once. On Windows it reads install folders from the
 * registry, or uses a bundled driver DLL, and prepends them to the process Path and library
 * properties. It then loads the device and core libraries with System.load and binds their JNA
 * interfaces to the current process. macOS uses fixed framework paths, Linux binds by short
 * library name, and every caller shares the static flags and cached instances through
 * class-synchronized getters.
 */
package com.prirovio.launcher.core.iphone.jna;

import com.prirovio.core.utils.Environment;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.launcher.core.iphone.jna.cf.CFLibrary;
import com.prirovio.launcher.core.iphone.jna.cf.LinPropertyList;
import com.prirovio.launcher.core.iphone.jna.md.LinMDLibrary;
import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.util.logging.Logger;

public abstract class LibraryFinder {

    /**
     * Set by the last load attempt in getMDLibrary or getCFLibrary: true after a successful load,
     * false after a failed one.
     */
    public static boolean LOADED = false;
    /**
     * Holds the result of the static loadPath run; getMDLibrary(false) retries loading while it is
     * false.
     */
    private static boolean IS_INITED = false;
    /**是否需要加载手机相关的动态库*/
    private static boolean NEEDLOAD = true;

    private static Logger log = Logger.getLogger("LibraryFinder");
    /**
     * Cached bindings; the Windows/macOS pair is filled by getMDLibrary and getCFLibrary, the
     * Linux pair only by the assignments in loadPath.
     */
    private static MDLibrary MD_INSTANCE = null;
    private static CFLibrary CF_INSTANCE = null;
    private static LinMDLibrary LMD_INSTANCE = null;
    private static LinPropertyList LPL_INSTANCE = null;
    /**
     * Stay empty until findCoreLibrary or findMobileLibrary records the path they resolved.
     */
    public static String CORE_LIBRARY_PATH =  "";
    public static String CORE_LIBRARY_DIR =  "";
    public static String MOBILE_DEVICE_LIBRARY_PATH =  "";

    static {
        // Runs once per class load, so all later getters see the instances and flags it leaves
        // behind.
        IS_INITED = loadPath();
        // Asks JNA to turn native memory faults into Java errors where the platform supports it,
        // instead of crashing the JVM.
        Native.setProtected(true);
    }

    /**
     * 加载路径
     * @return 初始化是否成功.
     */
    private static boolean loadPath() {
        if (Platform.isWindows()) {
            try {
                // Either the bundled driver DLL or the registry-listed device DLL; its parent
                // folder is added to the search paths below.
                final String path = getPathByITunesVersionAndSystemVersion();
                String dir = getDir();
                // Replaces the registry key name with the key's InstallDir value, which is the
                // core library folder.
                dir = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, dir, "InstallDir");
                final File file = new File(path);
                // Without the device DLL nothing else can load, so initialisation reports failure
                // before touching any path.
                if (!file.exists()) {
                	return false;
                }
                String envPath = System.getenv("Path");
                // Prepending makes the core folder and the device DLL folder win over any earlier
                // entries with the same DLL names, e.g. "C:\core;C:\drv;" followed by the old
                // Path.
                envPath = dir + ";" + file.getParent() + ";" + envPath;
                Environment.setEnv("Path", envPath);
                System.setProperty("LD_LIBRARY_PATH", dir + ";" + file.getParent() + ";" + System.getProperty("LD_LIBRARY_PATH"));
                System.setProperty("java.library.path", dir + ";" + file.getParent() + ";" + System.getProperty("java.library.path"));
                
                final String sqlite3 = dir + "/sqlite3.dll";
                final File sqlite3File = new File(sqlite3);
                // The optional sqlite3.dll in the core folder is loaded first when present, before
                // any device library.
                if (sqlite3File.exists()) {
                	System.load(dir + "/sqlite3.dll");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        
        // NEEDLOAD is true on the static run, so that run loads the device pair; a retry from
        // getMDLibrary clears it and takes the Linux branch instead.
        if (NEEDLOAD) {
            MD_INSTANCE = getMDLibrary(true);
            CF_INSTANCE = getCFLibrary();
            // Initialisation succeeds only when both bindings exist; getMDLibrary(true) already
            // loads the core library first, so the next call just returns its cache.
            if (MD_INSTANCE != null && CF_INSTANCE != null) {
            	return true;
            }
            return false;
        } else {
            // On non-Linux systems both getters return null, and IS_INITED is returned unchanged.
            LMD_INSTANCE = getLMDLibrary();
            LPL_INSTANCE = getLPLLib();
        }
        return IS_INITED;
    }

    /**
     * 获取Apple Mobile Device Support注册表路径
     * @return 注册表路径
     */
    private static String getPath() {
        String path = null;
        // Platform.is64Bit reflects the JVM's data model, so a 64-bit JVM reads the Wow6432Node
        // registry view.
        if (Platform.is64Bit()) {
            path = PATH_WIN64;
        }
        else {
            path = PATH_WIN32;
        }
        return path;
    }

    /**
     * 获取Apple Application Support注册表路径
     * @return 注册表路径
     */
    private static String getDir() {
        String dir = null;
        if (Platform.is64Bit()) {
            dir = DIR_WIN64;
        }
        else {
            dir = DIR_WIN32;
        }
        return dir;
    }

    /**
     * 获取MobileDevice动态库
     * @param isInit 是否在初始化过程中调用
     * @return MDLibrary
     */
    public static synchronized MDLibrary getMDLibrary(boolean isInit) {

        // A later caller retries path setup only when the static run failed; the retry leaves
        // IS_INITED false and the code below then sets it from the real load result.
        if (!IS_INITED && !isInit) {
            NEEDLOAD = false;
            IS_INITED = loadPath();
        }

        if (MD_INSTANCE != null) {
            return MD_INSTANCE;
        }
        // Loads the core library into the process before the device library is loaded.
        if (CF_INSTANCE == null) {
            getCFLibrary();
        }
        if (foundMobileLibrary()) {
            LOADED = true;
            IS_INITED = true;
            // Native.loadLibrary with only the interface binds to the current process, so its
            // symbols resolve from the library that foundMobileLibrary already loaded with
            // System.load.
            return MD_INSTANCE = (MDLibrary) Native.loadLibrary(MDLibrary.class);
        }
        // A failed load clears both shared flags even if the core library loaded earlier.
        IS_INITED = false;
        LOADED = false;
        log.severe("Could not find the MobileDevice Library!");
        return null;
    }

    /**
     * 获取CoreFoundation动态库
     * @return CFLibrary
     */
    public static synchronized CFLibrary getCFLibrary() {

        if (CF_INSTANCE != null) {
            return CF_INSTANCE;
        }

        if (foundCoreLibrary()) {
            LOADED = true;
            IS_INITED = true;
            return CF_INSTANCE = (CFLibrary) Native.loadLibrary(CFLibrary.class);
        }

        LOADED = false;
        IS_INITED = false;
        log.severe("Could not find the CoreFoundation Library!");
        return null;
    }

    /**
     * 获取linux动态库
     * @return LinMDLibrary
     */
    public static synchronized LinMDLibrary getLMDLibrary() {

        if (!Platform.isLinux()) {
            return null;
        }

        if (LMD_INSTANCE != null) {
            return LMD_INSTANCE;
        }

        if (foundLinMDLibrary()) {
            // JNA expands the short name, e.g. "imobiledevice" to libimobiledevice.so, and
            // searches its usual library paths.
            return (LinMDLibrary) Native.loadLibrary(findLinMDLibrary(),
		        		LinMDLibrary.class);
        }
        log.severe("Could not find the imobiledevice Library!");
        return null;
    }

    /**
     * 获取linux动态库
     * @return LinPropertyList
     */
    public static synchronized LinPropertyList getLPLLib() {
        if (!Platform.isLinux()) {
            return null;
        }
        if (LPL_INSTANCE != null) {
            return LPL_INSTANCE;
        }

        if (foundLinPropertyList()) {
            return (LinPropertyList) Native.loadLibrary(findLinPropertyList(),
                    LinPropertyList.class);

        }
        log.severe("Could not find the plist Library!");
        return null;
    }

    public static boolean foundMobileLibrary() {
        String path = findMobileLibrary();
        boolean b = loadSystemPath(path);
        return b;
    }

	private static boolean loadSystemPath(final String path) {
		// Blank or missing paths return false without attempting a load; a load error is caught
		// and also yields false.
		boolean b = StringUtil.isNotBlank(path);
        if (b) {
        	final File file = new File(path);
        	b = file.exists();
        	if (b) {
        		try {
        			System.out.println("path1======" + path);
        			String tempPath = path;
        			// Collapses doubled backslashes, then doubles every separator; for example the
        			// string C:\a/b.dll becomes C:\\a\\b.dll.
        			if (Platform.isWindows()) {
        				tempPath = tempPath.replace("\\\\", "\\");
                        tempPath = tempPath.replace("\\", "\\\\");
                        tempPath = tempPath.replace("/", "\\\\");
        			} else {
        				// Non-Windows paths end up with single forward slashes, e.g. a\\b becomes
        				// a/b.
        				tempPath = tempPath.replace("\\\\", "\\");
        				tempPath = tempPath.replace("\\", "/");
        			}
        			System.out.println("path2======" + tempPath);
        			System.load(tempPath);
        		} catch (Throwable e) {
        			e.printStackTrace();
        			b = false;
        		}
        	} else {
        		System.out.println(path + " is not exits!");
        	}
        }
		return b;
	}

    private static boolean foundCoreLibrary() {
        String path = findCoreLibrary();
        final boolean result = loadSystemPath(path);
        return result;
    }

    private static boolean foundLinMDLibrary() {
        // Only the name is checked, so on Linux this is always true and the real load happens in
        // Native.loadLibrary.
        return StringUtil.isNotBlank(findLinMDLibrary());
    }

    private static boolean foundLinPropertyList() {
        return StringUtil.isNotBlank(findLinPropertyList());
    }

    /**
     * Find the absolute path of the library, isn't caring about string to load them with JNA.
     *
     * @return
     *          The absolute path to the library
     */
    private static String findMobileLibrary() {
        // Linux needs no path here because its bindings load by name, so the result stays empty.
        String path = "";
        if (Platform.isWindows()) {
            path = getWindowsLibrary();
        } else if (Platform.isMac()) {
            path = getMacLibrary();
        } else if (Platform.isLinux()) {
        }
        // Recorded even when empty or null, so the field always shows the last lookup.
        MOBILE_DEVICE_LIBRARY_PATH = path;
        return path;
    }

    private static String getMacLibrary() {
        return PATH_MAC;
    }

    private static String getWindowsLibrary() {
        try {
            return getPathByITunesVersionAndSystemVersion();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取win dll路径
     * @return dll路径
     */
    public static String getPathByITunesVersionAndSystemVersion() {
        String path = "";
        try {
            path = getPluginDllPath();
            // The bundled driver is preferred, and the registry's iTunesMobileDeviceDLL value is
            // used only when the driver path is blank or the file is missing.
            if (StringUtil.isBlank(path) || !new File(path).exists()) {
                path = getPath();
                path = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, path, "iTunesMobileDeviceDLL");
            }
        } catch (Throwable e) {
            // A registry failure, such as a missing key, falls back to the bundled driver path,
            // which may itself be empty.
            if (e instanceof Win32Exception) {
                path = getPluginDllPath();
            } else {
                e.printStackTrace();
            }
        }

        return path;
    }



    /**
     * 获取驱动包路径
     * @return 返回路径
     */
    public static String getPluginDllPath() {
        String path = "";
        // The bundled driver is used on 64-bit Windows with the core library present and the
        // driver file on disk, or in every case when the Eclipse runtime reports development mode.
        if ((isWindows64Bit() && isITunesInstalled() && isPluginInstalled())
                || org.eclipse.core.runtime.Platform.inDevelopmentMode()) {
            try {
                final File driver = getDriver();
                if (driver.exists()) {
                    path = driver.getAbsolutePath();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return path;
    }

    private static File getDriver() {
        File installDir = new File(LanguageServer.installDir);
        // Resolved relative to LanguageServer.installDir, so it depends on that field already
        // being set.
        File driver = new File(installDir, "plugins/launcher/driver/iTunesMobileDevice.dll");
        return driver;
    }

    private static boolean isInitedWindowsBit = false;
    private static boolean isWindows64Bit = false;

    /**
     * 判断是否是win 64系统
     * @return boolean 是否为win64系统
     */
    public static boolean isWindows64Bit() {
        // The result is cached only on Windows; elsewhere each call rechecks and returns false.
        if (!isInitedWindowsBit) {
            if (PlatformUtil.isWindows()) {
                String arch = System.getenv("PROCESSOR_ARCHITECTURE");
                String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

                // A 32-bit process on 64-bit Windows sees "x86" in PROCESSOR_ARCHITECTURE but
                // "AMD64" in PROCESSOR_ARCHITEW6432, so checking both still yields true.
                if ((StringUtil.isNotBlank(arch) && arch.endsWith("64"))
                        || (StringUtil.isNotBlank(wow64Arch) && wow64Arch.endsWith("64"))) {
                    isWindows64Bit = true;
                } else {
                    isWindows64Bit = false;
                }
				
				
                isInitedWindowsBit = true;
            }
        }
        return isWindows64Bit;
    }

    /**
     * 是否安装驱动
     * @return 返回是否安装驱动
     */
    public static boolean isPluginInstalled() {
        File driver = getDriver();
        if (driver.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isITunesInstalled() {
        String path = findCoreLibrary();
        return StringUtil.isNotBlank(path);
    }

    /**
     * 是否需要安装驱动
     * @return 返回是否需要安装驱动
     */
    public static boolean checkPluginInstalled() {
        // Returns true only when the bundled driver is still missing on 64-bit Windows with the
        // core library present, meaning the driver has to be installed.
        if (LibraryFinder.isWindows64Bit() && isITunesInstalled()) {
            if (!isPluginInstalled()) {
                return true;
            }
        }
        return false;
    }

    private static String findCoreLibrary() {
        try {
            String path = "";
            if (Platform.isWindows()) {
                path = getDir();
                try {
                    // An exception here, such as a missing key, is printed and the method returns
                    // an empty string.
                    path = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, path, "InstallDir");
                    // Plain concatenation relies on the registry value ending in a separator, e.g.
                    // "C:\core\" becomes "C:\core\CoreFoundation.dll".
                    path += "CoreFoundation.dll";

                    File f = new File(path);
                    if (!f.exists()) {
                        return "";
                    } else {
                        CORE_LIBRARY_PATH = path;
                        CORE_LIBRARY_DIR = f.getParent();
                        return path;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    return "";
                }
            } else if (Platform.isMac()) {
                // macOS uses the fixed framework path without checking that the file exists;
                // loadSystemPath checks it later.
                CORE_LIBRARY_PATH = DIR_MAC;
                CORE_LIBRARY_DIR = new File(DIR_MAC).getParent();
                return DIR_MAC;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }

        return "";
    }

    private static String findLinMDLibrary() {
        if (Platform.isLinux()) {
            // Linux returns a bare library name, not a path, for use with Native.loadLibrary.
            return "imobiledevice";
        }
        return "";
    }

    private static String findLinPropertyList() {
        if (Platform.isLinux()) {
            return "plist";
        }
        return "";
    }

    /**Apple Mobile Device Support 注册表路径*/
    private static final String PATH_WIN32 = "SOFTWARE\\Apple Inc.\\Apple Mobile Device Support\\Shared";
    private static final String PATH_WIN64 = "SOFTWARE\\Wow6432Node\\Apple Inc.\\Apple Mobile Device Support\\Shared";
    /**Apple Application Support 注册表路径*/
    private static final String DIR_WIN32 = "SOFTWARE\\Apple Inc.\\Apple Application Support";
    /**
     * Each Wow6432Node key is chosen by getPath or getDir when the JVM is 64-bit.
     */
    private static final String DIR_WIN64 = "SOFTWARE\\Wow6432Node\\Apple Inc.\\Apple Application Support";
    /**mac相关路径*/
    private static final String PATH_MAC = "/System/Library/PrivateFrameworks/MobileDevice.framework/MobileDevice";
    private static final String DIR_MAC = "/System/Library/Frameworks/CoreFoundation.framework/CoreFoundation";
    /**插件id*/
    public static final String PLUGIN_ID = "com.prirovio.launcher.resource.win32.x86_64";
    public static final String FEATURE_ID = "com.prirovio.launcher.resource.feature";
}

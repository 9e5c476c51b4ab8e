/*
 * Drives Android devices through the adb command-line tool. Most operations build an adb argument
 * list and run it through executeADBCommand, which streams each output line to a per-call
 * IConsoleLineReader callback; the callback records results in small captured holders or stops the
 * run by throwing BreakException. connect selects the target Mobile, takes a local forward port
 * and forwards it to device port 13131; refresh and restart commands are later written as plain
 * text to that socket. Install, push, delete and start operations rely on connect having set
 * targetMobile and the sdcard directory first. Device discovery runs as background Eclipse Jobs
 * that compare adb devices output with LauncherCore's list, and a logcat thread forwards app
 * console lines to the listener.
 */
package com.prirovio.launcher.core.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.prirovio.core.Platform;
import com.prirovio.core.stats.Stats;
import com.prirovio.core.utils.IOUtil;
import com.prirovio.core.utils.InputStreamRunnable;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.core.utils.RegularUtils;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.LauncherRequest;
import com.prirovio.language.Project;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.IJobRunnable;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.IMobileListener;
import com.prirovio.launcher.core.IPrintlnable;
import com.prirovio.launcher.core.IProgressMonitorAware;
import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.idevice.CommonToolLibraryRegistry;
import com.prirovio.launcher.core.idevice.IAndroidDeviceListHandler;
import com.prirovio.launcher.core.idevice.ICommonToolLibrary;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;
import com.prirovio.launcher.core.listener.IAutoTransfor;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.wink.json4j.JSON;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Android模拟器运行处理类
 * @see ILauncher
 * @see IProgressMonitorAware
 */
public class AndroidLauncher implements ILauncher, IProgressMonitorAware {
  /**
   * Commands written as raw text to the forwarded socket by sendFlushCommand. MessageFormat fills
   * the {0} of UPDATE_SINGLE_FILE_PATTERN with a '|'-joined list of relative paths, so two changed
   * files become "snc:update a.html|b.js".
   */
  public static final String UPDATE_ALL_COMMAND = "snc:update all";
  public static final String UPDATE_CURRENT_COMMAND = "snc:update current";
  public static final String UPDATE_SINGLE_FILE_PATTERN = "snc:update {0}";

  /**
   * This is the only command for which sendFlushCommand waits for a reply. The reply is the
   * resource root the app on the device reports, and it is compared with the stored sdcard
   * directory to decide whether to resync onto secondary storage.
   */
  public static final String ROOT_PATH_COMMAND = "sconn:request_root_path";

  private static int CHROME_DEBUG_PORT = 9323;
  private static String CHROME_DEBUG_PORT_PROXY_SERVER = "127.0.0.1";

  /**
   * Static and post-incremented by every connect, so successive connects in this JVM use local
   * ports 13131, 13132, 13133 and so on, even across separate launcher instances.
   */
  public static int BASE_PORT = 13131;
  /**
   * Local end of the adb forward made by forwardToMobile and dialled by sendFlushCommand. It is
   * fixed for the lifetime of one connect, and a reconnect inside sendFlushCommand reuses the same
   * number.
   */
  private int forwardPort = BASE_PORT;
  /**
   * One character in the CJK unified ideograph range U+4E00 to U+9FA5. The push callbacks call
   * find() with it to reject paths that contain Chinese characters.
   */
  private static String regEx = "[\u4e00-\u9fa5]";
  private static Pattern pattern = Pattern.compile(regEx);
  /**
   * Passed to RegularUtils.matchs in processMobileMessage; it captures whatever lies between
   * "model:" and "device:" in a device line, and that text serves as the fallback model name.
   */
  private static String modelReg = "model:(.*)device:";
  /**
   * Receives connected and disConnected events. Only when it also implements IPrintlnable does
   * println output reach a console.
   */
  private IMobileListener launcherListener = null;

  /**
   * Device that every per-device adb call targets with -s. It is null until connect or
   * getRemoteDebugUrls assigns it, so install, push and start calls must follow one of them.
   */
  private Mobile targetMobile = null;

  private IProgressMonitor monitor = null;

  /**
   * Static, so the device library is fetched once and shared by all instances; the constructor
   * looks it up only while it is still null.
   */
  private static ICommonToolLibrary deviceLibrary = null;

  public AndroidLauncher() {
    deviceLibrary = (deviceLibrary == null) ? CommonToolLibraryRegistry.getDeviceLibrary() : deviceLibrary;
  }

  /**
   * Runs "adb version" and discards its output. The result is true whenever no OperateException
   * escapes, including when no adb executable is found, because executeADBCommand then returns
   * quietly.
   */
  @Override
  public boolean checkDriver() throws OperateException {
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) {
        return false;
      }
    }, "version");

    return true;
  }

  /**
   * Shuts down in a fixed order: optionally unregisters the device-change handler, interrupts the
   * logcat thread, then kills adb processes. listAndroidDevices passes false so the handler that
   * calls it stays registered.
   */
  public void killADBServer(boolean needRemoveHandler) {
    if(needRemoveHandler) {
      removeNotificationHandler();
    }
    stopJobs();
    killADBProcess();
  }

  /**
   * 移除Android设备添加监听
   */
  private void removeNotificationHandler() {
    if(deviceLibrary != null) {
      deviceLibrary.removeNotificationHandler();
    }
  }
  
  /**
   * Runs "adb kill-server". Failures are only printed, so callers go on with their restart steps
   * either way.
   */
  private void stopAdbServer() {
    try {
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) {
          return false;
        }
      }, "kill-server");
    } catch(OperateException e) {
      e.printStackTrace();
    }
  }

  /**
   * 停止job
   */
  public void stopJobs() {
    // Interrupt only sets the thread's flag. The logcat callback checks that flag on each line and
    // stops printing once it is set.
    if(logThread != null) {
      logThread.interrupt();
    }
  }

  /**
   * Runs adb at LauncherTools.ADB_PATH with the given arguments, stdout and stderr merged, and
   * passes each non-empty line to lineReader. Returns what the reader gave for the last line it
   * saw, or false when no adb path or file exists. A reader ends the run early by throwing
   * BreakException; any other failure is rewrapped in an OperateException that carries the
   * original message.
   */
  private boolean executeADBCommand(IConsoleLineReader lineReader, String... command) throws OperateException {
    String adbPath = "";
    try {
      // If reading the configured path throws, adbPath stays empty and the call becomes a no-op
      // that returns false.
      adbPath = LauncherTools.ADB_PATH;
    } catch(Throwable e1) {
      e1.printStackTrace();
    }
    boolean result = false;
    if(StringUtil.isEmpty(adbPath)) {
      return false;
    }
    File file = new File(adbPath);
    // When the adb file is missing nothing runs and false is returned without an error.
    if(file.exists()) {
      List<String> commands = new ArrayList<String>();
      commands.add(file.getAbsolutePath());
      commands.addAll(Arrays.asList(command));
      ProcessBuilder pb = new ProcessBuilder(commands.toArray(new String[commands.size()]));
      // With merged streams, error text such as "device not found" arrives through the same reader
      // as normal output, which the loops below depend on.
      pb.redirectErrorStream(true);
      BufferedReader reader = null;
      Process process = null;
      InputStream is = null;
      boolean needRestart = false;
      boolean needRestartCommand = false;
      try {
        process = pb.start();
        // Drains process.getErrorStream() on its own thread. Because of redirectErrorStream(true)
        // that stream is at end of input, so the thread finishes at once.
        Thread t = new Thread(new InputStreamRunnable(process.getErrorStream(), "ADB Error"));
        t.start();
        // Closing adb's stdin lets any subcommand that reads input see end of input instead of
        // waiting.
        process.getOutputStream().flush();
        process.getOutputStream().close();
        is = process.getInputStream();
        reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        // True only when one argument equals exactly "webview_devtools_remote", as in the grep and
        // cat scans of getRemoteDebugUrls. It picks the short watchdog timeout and alters the
        // no-ACK recovery below.
        boolean contains = commands.contains("webview_devtools_remote");
        final Process pc = process;
        // Watchdog job. When it fires it destroys the adb process, which ends the blocked read
        // below with null or an IOException and so limits how long a single command can hang.
        Job job = new Job("processJob") {
          @Override
          protected IStatus run(IProgressMonitor monitor) {
            if(monitor.isCanceled()) {
              return Status.CANCEL_STATUS;
            }
            try {
              pc.destroy();
            } catch(Exception e) {
              e.printStackTrace();
            }
            return Status.OK_STATUS;
          }
        };
        // Timeouts are 2 s for devtools socket scans and 60 s for other commands. logcat gets none
        // and streams until the device disappears or a reader breaks.
        if(contains) {
          job.schedule(2000);
        } else {
          if(!commands.contains("logcat")) {
            job.schedule(60000);
          }
        }
        try {
          // Streaming branch for logcat. A "device not found" line removes the target exactly as
          // the general branch does.
          if(commands.contains("logcat")) {
            while(reader.read() != -1) {
              try {
                line = reader.readLine();
                if(StringUtil.isNotEmpty(line)) {
                  // Device lost: stops the log thread, clears isLogcating, removes the target from
                  // LauncherCore and aborts with a message that names the model, or the serial
                  // when the model is blank. The name is null when no target is set.
                  if(line.contains("device not found")) {
                    if(logThread != null) {
                      logThread.interrupt();
                    }
                    isLogcating = false;
                    String name = null;
                    if(targetMobile != null) {
                      name = StringUtil.isNotBlank(targetMobile.getModel()) ? targetMobile.getModel() : targetMobile.getName();
                      LauncherCore.removeMobile(targetMobile.getName(), Platform.ANDROID);
                    }
                    throw new OperateException(new StringBuilder("Android设备[").append(name).append("]已失去连接").toString(),
                        true, true);
                  }
                  result = lineReader.readLine(line);
                }
              } catch(BreakException e) {
                close(reader, process, is);
                if(e.isStop()) {
                  throw new OperateException(e.getMessage());
                }
                break;
              }
            }
          } else {
            // General branch for every non-logcat command: reads until end of output, skipping
            // empty lines.
            while((line = reader.readLine()) != null) {
              try {
                if(StringUtil.isEmpty(line)) {
                  continue;
                }
                // Same lost-device handling as the logcat branch: interrupt logging, forget the
                // target device and abort.
                if(line.contains("device not found")) {
                  if(logThread != null) {
                    logThread.interrupt();
                  }
                  isLogcating = false;
                  String name = null;
                  if(targetMobile != null) {
                    name = StringUtil.isNotBlank(targetMobile.getModel()) ? targetMobile.getModel() : targetMobile.getName();
                    LauncherCore.removeMobile(targetMobile.getName(), Platform.ANDROID);
                  }
                  throw new OperateException(new StringBuilder("Android设备[").append(name).append("]已失去连接").toString(),
                      true, true);
                }

                // Recovery when the adb server does not acknowledge. On ADB_PATH_32 (not a
                // devtools scan) it switches to ADB_PATH_31 and reruns. On ADB_PATH_31 (not a
                // devtools scan) it looks up the process holding adb and aborts, naming it. Every
                // other case, devtools scans included, switches to ADB_PATH_32 and reruns.
                if(line.contains("ADB server didn't ACK")) {
                  if(LauncherTools.ADB_PATH.equals(LauncherTools.ADB_PATH_32) && !contains) {
                    needRestartCommand = true;
                    LauncherTools.setAdbPath(LauncherTools.ADB_PATH_31);
                    break;
                  } else if(LauncherTools.ADB_PATH.equals(LauncherTools.ADB_PATH_31) && !contains) {
                    // With no pid found it only breaks and nothing reruns. Otherwise the message
                    // depends on whether the running adb's path starts with the launcher's own
                    // adbs directory from getAdbFileDir.
                    String pid = LauncherTools.getADBPID();
                    if(StringUtil.isNotBlank(pid)) {
                      String[] adbPaths = LauncherTools.getAdbByPid(pid);
                      String exeName = adbPaths[0];
                      String adbp = adbPaths[1];
                      String adbFilePath = getAdbFileDir();
                      if(adbp.startsWith(adbFilePath)) {
                        throw new OperateException(new StringBuilder("检测到ADB异常，进程ID为：").append(pid)
                            .append("，进程名称为：").append(exeName).append("，请从任务管理器结束该进程，然后重试。").toString(),
                            true, true);
                      } else {
                        throw new OperateException(new StringBuilder("检测到ADB冲突，进程ID为：").append(pid)
                            .append("，进程名称为：").append(exeName).append("，请从任务管理器结束该进程，然后重试。").toString(),
                            true, true);
                      }
                    }
                    break;
                  } else {
                    needRestartCommand = true;
                    LauncherTools.setAdbPath(LauncherTools.ADB_PATH_32);
                    break;
                  }
                }

                // "out of date" warnings are hidden from readers, except for start-server, whose
                // reader in startADBServer watches for exactly that text.
                if(!commands.contains("start-server") && line.contains("out of date")) {
                  continue;
                }
                // Lines that both start and end with '*' are adb daemon status lines and are
                // skipped for every command.
                if(line.startsWith("*") && line.endsWith("*")) {
                  if(!commands.contains("start-server") && (!line.contains("daemon not running") || !line.contains("starting it now on port 5037"))) {
                    if(line.contains("daemon started successfully")) {
                    }
                  }
                  continue;
                }
                result = lineReader.readLine(line);
              } catch(BreakException e) {
                close(reader, process, is);
                if(e.isStop()) {
                  throw new OperateException(e.getMessage());
                }
                break;
              }
            }
          }
        } finally {
          // Once a devtools scan finishes reading, its 2-second watchdog is cancelled so it cannot
          // fire after the process has already been closed.
          if(contains && job != null) {
            job.cancel();
          }
        }
        // close runs here and again in the finally block, so the process is torn down on every
        // exit path; a second close or destroy on these objects does no further work.
        close(reader, process, is);
      } catch(Throwable e) {
        throw new OperateException(e.getMessage());
      } finally {
        close(reader, process, is);
      }
      if(needRestart) {
        stopAdbServer();
        LauncherTools.setAdbPath(LauncherTools.ADB_PATH_32);
        executeADBCommand(new IConsoleLineReader() {
          @Override
          public boolean readLine(String line) {
            return false;
          }
        }, "start-server");
        executeADBCommand(lineReader, command);
      }
      // Reruns with the same reader and arguments on the newly chosen adb path. Starting from an
      // unknown path the chain is at most other, then ADB_PATH_32, then ADB_PATH_31, where the pid
      // lookup throws or stops.
      if(needRestartCommand) {
        executeADBCommand(lineReader, command);
      }
    }
    return result;
  }

  /**
   * Closes the reader, destroys the process, then closes the stream. Each step is null-checked and
   * IO errors are only printed, so any argument may be null, as sendFlushCommand passes (null,
   * null, input).
   */
  public void close(BufferedReader reader, Process process, InputStream is) {
    try {
      if(reader != null) {
        reader.close();
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
    if(process != null) {
      process.destroy();
    }
    try {
      if(is != null) {
        is.close();
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Starts the adb server in a background system job and returns at once. If needChage is set and
   * start-server prints "out of date", the server is killed, ADB_PATH_31 is selected and the
   * server is started again. Errors are printed and the job always reports OK.
   */
  public void startADBServer(final boolean needChage) {
    Job startADBJob = new Job("Start ADB Server") {
      protected IStatus run(IProgressMonitor monitor) {
        try {
          // A one-element array lets the anonymous reader set a flag the enclosing code can read,
          // because captured locals must be effectively final; the class uses this idiom
          // throughout.
          final boolean[] needRestart = new boolean[1];
          executeADBCommand(new IConsoleLineReader() {
            @Override
            public boolean readLine(String line) throws OperateException {
              if(needChage && line.contains("out of date")) {
                needRestart[0] = true;
              }
              return false;
            }
          }, "start-server");
          if(needRestart[0]) {
            stopAdbServer();
            LauncherTools.setAdbPath(LauncherTools.ADB_PATH_31);
            executeADBCommand(new IConsoleLineReader() {
              @Override
              public boolean readLine(String line) {
                return false;
              }
            }, "start-server");
          }
        } catch(Throwable e) {
          e.printStackTrace();
        }
        return Status.OK_STATUS;
      }
    };
    startADBJob.setSystem(true);
    startADBJob.schedule();
  }

  /**
   * Output is written only when the listener implements IPrintlnable. A non-null exception selects
   * the two-argument print, and callers often pass an empty OperateException just to choose that
   * variant.
   */
  protected void println(String line, OperateException exception) {
    if(launcherListener instanceof IPrintlnable) {
      IPrintlnable print = (IPrintlnable)launcherListener;
      if(exception == null) {
        print.printlnToConsole(line);
      } else {
        print.printlnToConsole(line, exception);
      }
    }
  }

  /**
   * Order matters: targetMobile and a new forward port come first because every later adb call
   * uses them. Device status then comes from "adb devices", offline or unauthorized aborts, and
   * only after that are the port forward, the connected event and the sdcard probe done.
   */
  public void connect(final Mobile mobile) throws OperateException {
    targetMobile = mobile;
    // Post-increment: this connect takes the current BASE_PORT and the next connect anywhere gets
    // the next number, so 13131 is followed by 13132.
    forwardPort = BASE_PORT++;
    isLogcating = false;
    setNeedSetInstallLoation(false);
    checkAdb();
    final Map<String, String> seriaNums = new HashMap<String, String>();
    final String offLineStatus = "offline";
    final String unauthorizedStatus = "unauthorized";
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws BreakException, OperateException {
        if(StringUtil.isNotBlank(line)) {
          // Each device line is "serial<TAB>status". All fields but the last are concatenated into
          // the serial and the last, lower-cased, is the status: "abc123\tdevice" gives serial
          // "abc123" and status "device". The one-field header line yields an empty serial and is
          // ignored.
          String[] results = line.split("\t");
          StringBuffer sb = new StringBuffer();
          for(int i = 0; i < results.length - 1; i++) {
            if(StringUtil.isNotBlank(results[i])) {
              sb.append(results[i]);
            }
          }
          String seriaNum = sb.toString();
          String status = "";
          int length = results.length;
          if(length > 1) {
            status = results[length - 1];
            status = status.toLowerCase();
          }
          if(StringUtil.isNotEmpty(seriaNum) && seriaNum.equals(targetMobile.getName())) {
            // A repeated serial prints a duplicate warning and replaces the stored status only
            // when the first one was offline or unauthorized, so a usable entry wins over an
            // unusable duplicate.
            if(seriaNums.containsKey(seriaNum)) {
              println(
                  "提示：检测到两个相同序列号设备，有可能导致HBuilder安装基座App或同步资源不成功，\n如果发现不成功的情况，请关掉所有手机助手或者更换手机助手，并重新运行真机调试",
                  new OperateException(""));
              String status_ = seriaNums.get(seriaNum);
              if(StringUtil.isNotBlank(status_)) {
                if(status_.equals(offLineStatus) || status_.equals(unauthorizedStatus)) {
                  seriaNums.put(seriaNum, status);
                }
              }
              return false;
            } else {
              seriaNums.put(seriaNum, status);
            }
          }
          return false;
        }
        return false;
      }
    }, "devices");
    // The status is null when the serial was not listed at all. That case does not abort here, and
    // the forward is still attempted.
    String status = seriaNums.get(targetMobile.getName());
    if(offLineStatus.equals(status)) {
      throw new OperateException("真机运行失败，失败原因：手机与HBuilder连接失败，请拔掉手机重新插入或重开USB调试模式，并重新运行真机调试");
    }
    if(unauthorizedStatus.equals(status)) {
      throw new OperateException("真机运行失败，失败原因：手机上没有信任本计算机的授权，请在手机上信任该授权");
    }

    forwardToMobile();
    if(launcherListener != null) {
      launcherListener.connected(mobile);
    }
    // EXTERNAL_STORAGE is the literal "$EXTERNAL_STORAGE"; it goes to adb shell echo so the device
    // shell expands it to a real path.
    setSDcardDir(EXTERNAL_STORAGE);
  }

  /**
   * Asks LauncherTools.setADB(null) for the running adb as [pid, name, path]. A note is printed
   * when that path lies outside the launcher's adbs directory and, if CUSTOM_ADB_PATH is set,
   * outside that too. A missing element or any exception skips the check, and the method never
   * throws.
   */
  public void checkAdb() {
    try {
      String[] paths = LauncherTools.setADB(null);
      if(paths == null)
        return;
      String pid = paths[0];
      if(StringUtil.isBlank(pid))
        return;
      String exeName = paths[1];
      String path = paths[2];
      if(StringUtil.isBlank(path))
        return;

      // getAdbFileDir already returns lower case, so lower-casing the process path here makes the
      // prefix test ignore case on both sides.
      String fPath = path.toLowerCase();
      String adbFilePath = getAdbFileDir();

      boolean mismatch = false;
      if(StringUtil.isNotBlank(LauncherTools.CUSTOM_ADB_PATH)) {
        if(!(fPath.startsWith(adbFilePath) || fPath.startsWith(LauncherTools.CUSTOM_ADB_PATH))) {
          mismatch = true;
        }
      } else {
        if(!(fPath.startsWith(adbFilePath))) {
          mismatch = true;
        }
      }

      if(mismatch) {
        String msg =
            new StringBuilder("注：检测到当前使用的ADB不是HBuilder内置或自定义ADB：\nPID为：").append(pid).append("，进程名称：")
                .append(exeName).append("\n路径为：").append(path).append("\n可能存在adb冲突造成真机运行如不刷新或不重启等情况，如果正常则忽略")
                .append("\n如果遇到异常情况，点击检查adb冲突。").toString();
        println(msg, new OperateException(""));
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Absolute, lower-cased path of the bundled adbs directory under installPath, which initAdbDir
   * fills on first use. The lower case allows case-insensitive prefix tests against process paths.
   */
  public String getAdbFileDir() {
    initAdbDir();
    File adbFile = new File(new StringBuilder(String.valueOf(this.installPath)).append("/tools/adbs/").toString());
    String adbFilePath = adbFile.getAbsolutePath();
    adbFilePath = adbFilePath.toLowerCase();
    return adbFilePath;
  }

  /**
   * Fills installPath once from LauncherTools.LAUNCHER_DIR, lower-cased; later calls keep the
   * cached value, and an exception leaves it unset.
   */
  private void initAdbDir() {
    if(StringUtil.isBlank(this.installPath)) {
      try {
        if(LauncherTools.LAUNCHER_DIR != null) {
          this.installPath = LauncherTools.LAUNCHER_DIR.getAbsolutePath();
          this.installPath = this.installPath.toLowerCase();
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Maps local tcp:forwardPort to tcp:13131 on the target device, so sendFlushCommand can reach
   * whatever listens on that device port through 127.0.0.1.
   */
  private void forwardToMobile() throws OperateException {
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws BreakException {
        boolean isNotEmpty = StringUtil.isNotEmpty(line);
        return false;
      }
    }, "-s", targetMobile.getName(), "forward", "tcp:" + forwardPort, "tcp:13131");
  }

  /**
   * Shell variable names, not paths. adb shell echo expands them on the device, and setSDcardDir
   * and sendFlushCommand read the printed result.
   */
  private static String EXTERNAL_STORAGE = "$EXTERNAL_STORAGE";
  private static String ENV_SECONDARY_STORAGE = "$SECONDARY_STORAGE";
  /**
   * Set true when $SECONDARY_STORAGE expands to an absolute path. It makes installApp use the
   * push-then-pm-install route with the install location pinned, and connect resets it to false.
   */
  private boolean needSetInstallLoation = false;
  /**
   * Most recently scheduled device-scan job; isRunning inspects it to throttle new scans.
   */
  private Job listenDeviceThread;
  /**
   * Lower-cased launcher directory cached by initAdbDir. It is the base for locating the bundled
   * adb in getAdbFileDir and killADBProcess.
   */
  private String installPath;

  public boolean isNeedSetInstallLoation() {
    return needSetInstallLoation;
  }

  public void setNeedSetInstallLoation(boolean needSetInstallLoation) {
    this.needSetInstallLoation = needSetInstallLoation;
  }

  /**
   * 判断手机SD卡路径是否有异常
   *
   * @param evn
   * @throws OperateException
   */
  private void setSDcardDir(String evn) throws OperateException {
    // Stores the device's external storage path on targetMobile only if <sdcard>/Android/data is
    // found and, when a current app's www directory exists, its sitemap file also exists;
    // otherwise the earlier value stays. A second echo of $SECONDARY_STORAGE then decides the
    // install route.
    final String[] sdcard = new String[1];
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws OperateException {
        if(StringUtil.isNotBlank(line)) {
          // Only output starting with '/' counts, so an unexpanded variable or error text leaves
          // sdcard[0] null and nothing is stored.
          if(line.startsWith("/")) {
            sdcard[0] = line;
          }
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "shell", "echo", EXTERNAL_STORAGE);
    if(StringUtil.isNotBlank(sdcard[0])) {
      boolean exits = true;
      String dataPath = new StringBuilder(sdcard[0]).append("/Android/data").toString();
      exits = exitsPathOnMobile(dataPath);
      // For sdcard "/storage/emulated/0", app id "p.q" and appid "A1", the www probe is
      // "/storage/emulated/0/Android/data/p.q/apps/A1/www/" and the sitemap probe is
      // ".../Android/data/p.q/sitemap".
      if(exits) {
        // 判断www文件是否存在，如果存在，再判断sitemap是否存在
        if(currentApp != null) {
          String wwwPath = new StringBuilder(sdcard[0]).append("/Android/data/").append(currentApp.getId()).append("/apps/")
              .append(currentApp.getAppid()).append("/www/").toString();
          boolean wwwExits = exitsPathOnMobile(wwwPath);
          if(wwwExits) {
            String sitemapPath = new StringBuilder(sdcard[0]).append("/Android/data/").append(currentApp.getId())
                .append("/sitemap").toString();
            exits = exitsPathOnMobile(sitemapPath);
          }
        }
      }
      if(exits) {
        targetMobile.setSdcardDir(sdcard[0]);
      }

    }

    // Any absolute-path answer turns needSetInstallLoation on for this connection.
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws OperateException {
        if(StringUtil.isNotBlank(line)) {
          if(line.startsWith("/")) {
            setNeedSetInstallLoation(true);
          }
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "shell", "echo", ENV_SECONDARY_STORAGE);
  }

  /**
   * Probes a path with "adb shell cat". The path counts as existing unless a line contains "no
   * such file or directory", so other errors, such as permission denied or cat on a directory,
   * count as present.
   */
  private boolean exitsPathOnMobile(final String path) throws OperateException {
    final boolean[] exits = new boolean[1];
    exits[0] = true;
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws OperateException {
        if(StringUtil.isNotBlank(line) && line.toLowerCase().contains("no such file or directory")) {
          exits[0] = false;
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "shell", "cat", path);

    return exits[0];
  }

  /**
   * Runs adb directly rather than through executeADBCommand, so no line filtering, adb-path
   * fallback or watchdog applies. Package lines are matched by suffix: for the app, the result is
   * the opposite of needUpdate, which may uninstall it; a line ending with the other hard-coded
   * package triggers that package's uninstall.
   */
  public boolean isAppExists(Apps app) throws OperateException {
    boolean appExists = false;
    String adbPath = LauncherTools.ADB_PATH;
    File file = new File(adbPath);
    if(file.exists()) {
      ProcessBuilder pb = new ProcessBuilder(file.getAbsolutePath(), "-s", targetMobile.getName(), "shell", "pm", "list", "packages");
      pb.redirectErrorStream(true);
      BufferedReader reader = null;
      Process process = null;
      InputStream is = null;
      try {
        process = pb.start();
        is = process.getInputStream();
        reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        while((line = reader.readLine()) != null) {
          if(line.endsWith(app.getId())) {
            appExists = !needUpdate(app);
          }
          if(line.endsWith("com.dheaven.HBuilder")) {
            uninstallApplication(new Apps("com.dheaven.HBuilder", "io.dcloud.PandoraEntry", "HBuilder", app.getProject(), app
                .getBasePath(), app.getBaseVersion(), app.getInnerVersion()));
          }
        }
        // Adds 15 units of progress once the listing is read, whether or not the app was found.
        worked(15);
      } catch(Exception e) {
        e.printStackTrace();
      } finally {
        close(reader, process, is);
      }
    }
    return appExists;
  }

  /**
   * Android应用是否需要更新
   */
  private boolean needUpdate(Apps app) {
    // Reads versionName from "dumpsys package". The first value that differs from
    // app.getBaseVersion() triggers uninstallApplication, and the result is whether that uninstall
    // reported Success. An equal version or no versionName line gives false.
    boolean needUpdate = false;
    String adbPath = LauncherTools.ADB_PATH;
    File file = new File(adbPath);
    if(file.exists()) {
      ProcessBuilder pb = new ProcessBuilder(file.getAbsolutePath(), "-s", targetMobile.getName(), "shell", "dumpsys", "package", app.getId());
      pb.redirectErrorStream(true);
      BufferedReader reader = null;
      Process process = null;
      InputStream is = null;
      try {
        process = pb.start();
        is = process.getInputStream();
        reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        while((line = reader.readLine()) != null) {
          if(line.contains("versionName")) {
            // Keeps everything after "versionName=" to the end of the line: "
            // versionName=1.9.0" gives "1.9.0", which against base "2.0.0" leads to an uninstall.
            String versionCode = line.substring(line.indexOf("versionName=") + "versionName=".length(), line.length());
            if(!app.getBaseVersion().equals(versionCode)) {
              needUpdate = uninstallApplication(app);
              break;
            }
          }
        }
      } catch(Exception e) {
        e.printStackTrace();
      } finally {
        close(reader, process, is);
      }
    }
    return needUpdate;
  }

  /**
   * Progress goes only to a monitor set through setMonitor or setProgressMonitor.
   */
  private void worked(int i) {
    if(monitor != null) {
      monitor.worked(i);
    }
  }

  public Job getListenDeviceThread() {
    return listenDeviceThread;
  }

  /**
   * Time the last scan job was scheduled. Together with isRunning it drops scan requests that come
   * within 3000 ms of it while that scan is still running.
   */
  private long previousTimeStamp = 0;

  /**
   * Registers the device-change handler, which happens at most once, then runs a first scan
   * straight away.
   */
  public void listeningDeviceList() {
    System.out.println(Messages.AndroidLauncher_Start_Andriod_Lisener);
    addNotificationHandler();
    listAndroidDevices();
  }

  /**
   * 获取Android设备列表
   */
  public void listAndroidDevices() {
    // Trace: a scan is scheduled at t=0; a request at t=1000 while it runs is dropped; a request
    // at t=4000 while it still runs kills adb (keeping the handler) and schedules a new job. When
    // no scan is running, a new job is always scheduled.
    long timeStamp = System.currentTimeMillis();
    if(isRunning()) {
      if(previousTimeStamp != 0) {
        if((timeStamp - previousTimeStamp) < 3000) {
          return;
        }
      }
      killADBServer(false);
    }
    previousTimeStamp = timeStamp;
    listenDeviceThread = new Job("正在检测手机，请稍后...") {
      protected IStatus run(IProgressMonitor monitor) {
        if(monitor.isCanceled()) {
          return Status.CANCEL_STATUS;
        }
        if(monitor.isCanceled()) {
          return Status.CANCEL_STATUS;
        }
        try {
          // getMachineList prints adb errors and returns what it collected, so a failed listing
          // yields an empty list and every known Android device is then removed below.
          List<Mobile> mobiles = getMachineList();
          if(monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }
          if(mobiles != null) {
            List<Mobile> mobileList = LauncherCore.getMobileList();
            List<Mobile> removeList = new ArrayList<Mobile>();
            // Android entries known to LauncherCore but absent from the new scan are collected
            // first and removed after the loop, so LauncherCore is not changed while its list is
            // being iterated; matching relies on Mobile.equals through contains.
            for(Mobile m : mobileList) {
              if(m.getPlatform() == Platform.ANDROID) {
                if(!mobiles.contains(m)) {
                  removeList.add(m);
                }
              }
            }
            for(Mobile m : removeList) {
              LauncherCore.removeMobile(m.getName(), Platform.ANDROID);
              if(launcherListener != null) {
                launcherListener.disConnected(m);
              }
              String message =
                  new StringBuilder(String.valueOf(Messages.AndroidLauncher_Phone)).append(
                      StringUtil.isNotBlank(m.getModel()) ? m.getModel() : m.getName()).append(
                      Messages.AndroidLauncher_Connected_Existed).toString();
              LauncherTools.showStatusLine(message);
            }
            if(monitor.isCanceled()) {
              return Status.CANCEL_STATUS;
            }
            for(Mobile m : mobiles) {
              if(!mobileList.contains(m)) {
                if(launcherListener != null) {
                  launcherListener.connected(m);
                }
                LauncherCore.addMobile(m);
                String message =
                    new StringBuilder(String.valueOf(Messages.AndroidLauncher_Phone)).append(
                        StringUtil.isNotBlank(m.getModel()) ? m.getModel() : m.getName()).append(
                        Messages.AndroidLauncher_Connected).toString();
                LauncherTools.showStatusLine(message);
              }
            }
            // jobRunnable hears hasDevices when at least one device was found and isRunnabled
            // otherwise.
            if(jobRunnable != null) {
              if(mobiles.size() > 0) {
                jobRunnable.hasDevices();
              } else {
                jobRunnable.isRunnabled();
              }
            }
            if(monitor.isCanceled()) {
              return Status.CANCEL_STATUS;
            }
          }
        } catch(Throwable e) {
          // Any error is recorded through Stats, and the job still finishes with OK status.
          Stats.addExceptionInfo(e);
        }
        return Status.OK_STATUS;
      }
    };
    // A system, non-user job runs in the background without showing progress to the user.
    listenDeviceThread.setSystem(true);
    listenDeviceThread.setUser(false);
    listenDeviceThread.schedule();
  }

  /**
   * Static, so the device-change handler is registered at most once per JVM even with several
   * launcher instances; removeNotificationHandler does not reset it.
   */
  private static boolean isAdded = false;
  /**
   * State shared by getRemoteDebugUrls and transferRemoteDebugObject: cleared for each socket,
   * filled from the first manifest pulled, then stored on each RemoteDebugObject of that socket.
   */
  private String appName;
  /**
   * Thread running logcat, started by getApplicationLog and interrupted by stopJobs,
   * clearApplicationLog and device loss.
   */
  private Thread logThread;

  /**
   * Every notification from the device library triggers listAndroidDevices; the boolean argument
   * is ignored.
   */
  public void addNotificationHandler() {
    if(!isAdded && deviceLibrary != null) {
      System.out.println("添加Android设备监听......");
      deviceLibrary.addNotificationHandler(new IAndroidDeviceListHandler() {
        @Override
        public void invoke(boolean b) {
          listAndroidDevices();
        }
      });
      isAdded = true;
    }
  }

  /**
   * Android设备监听是否运行
   */
  public boolean isRunning() {
    // Only Job.RUNNING counts, so a job that is scheduled but still waiting reports false and does
    // not block a new scan.
    if(listenDeviceThread != null && listenDeviceThread.getState() == Job.RUNNING) {
      return true;
    }
    return false;
  }

  /**
   * 安装Android应用
   */
  public void installApplication(final Apps app) throws OperateException {
    // Checks that the base package file exists, prints a device-specific hint when checkVersion
    // matches, then tries the install up to three times, confirming each attempt with a package
    // listing. Success adds 10 units of progress.
    boolean appExists = false;
    if(StringUtil.isBlank(app.getBasePath()) || !new File(app.getBasePath()).exists()) {
      if(DefaultMobileManager.isCustom()) {
        throw new OperateException("安装自定义基座App失败，失败原因：基座App丢失，请重新制作自定义基座App");
      } else {
        throw new OperateException("安装HBuilder基座App失败，失败原因：基座App丢失，请重新从官网下载新的HBuilder");
      }
    }

    if(checkVersion()) {
      println("注：可能需要点亮手机屏幕并点击【继续安装】按钮才能安装成功。\n可以打开手机上的“安全中心”应用，点击：授权管理-右上角设置图标-USB安装管理，关闭后就"
          + "不再提醒了", new OperateException(""));
    }
    // i=0 installs; i=1 prints a screen hint and retries; i=2 retries and throws the
    // manual-install message if the package is still missing. installApp can throw sooner on an
    // explicit failure line.
    for(int i = 0; i < 3; i++) {
      if(i == 1) {
        println("注：有些手机需要点亮手机屏幕并点击【安装】按钮才能安装成功", null);
      }
      installApp(app);
      appExists = checkAppExists(app);
      if(appExists) {
        break;
      } else {
        if(i == 2) {
          if(DefaultMobileManager.isCustom()) {
            throw new OperateException(new StringBuilder("安装自定义基座App失败，请使用手机助手手动安装").append(app.getBasePath()).append(
                "到手机上，并重新运行真机调试。").toString());
          } else {
            throw new OperateException(new StringBuilder("安装HBuilder基座App失败，请使用手机助手手动安装").append(app.getBasePath()).append(
                "到手机上，并重新运行真机调试。").toString());
          }
        }
      }
    }
    worked(10);
  }

  /**
   * True only when the device brand equals the hard-coded brand string (ignoring case) and its
   * incremental version is at least 6.5.5, compared part by part. Traces: "6.6.1" true, "6.5.4"
   * false, "6.5.5" true, "7.0" true, "6" false. A non-numeric part throws, and the catch returns
   * false.
   */
  public boolean checkVersion() {
    try {
      if(StringUtil.isBlank(targetMobile.getBrand()) || !("xiaomi".equals(targetMobile.getBrand().toLowerCase()))) {
        return false;
      }
      String version = targetMobile.getVersion();
      if(StringUtil.isBlank(version)) {
        return false;
      }
      String[] versions = version.split("\\.");
      if(versions.length <= 0) {
        return false;
      }
      // The first part is the first run of digits followed by a dot anywhere in the string, so
      // "V7.2" still yields 7; the later parts come straight from the dot split.
      String reg = "(\\d+)\\.";
      Pattern pattern = Pattern.compile(reg);
      Matcher matcher = pattern.matcher(version);
      String part = versions[0];
      if(matcher.find()) {
        part = matcher.group(1);
      }
      // Major 7 or more returns true at once; only major 6 goes on to compare the minor and patch
      // parts.
      int number = Integer.valueOf(part);
      if(number > 6) {
        return true;
      } else {
        if(number != 6) {
          return false;
        }
        if(versions.length <= 1) {
          return false;
        }
        part = versions[1];
        number = Integer.valueOf(part);
        if(number > 5) {
          return true;
        }
        if(number != 5) {
          return false;
        }
        if(versions.length <= 2) {
          return false;
        }
        part = versions[2];
        number = Integer.valueOf(part);
        if(number < 5) {
          return false;
        } else {
          return true;
        }
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Lists packages and returns true at the first line that ends with the app id; only IOException
   * is caught, and it leaves false.
   */
  private boolean checkAppExists(Apps app) throws OperateException {
    boolean appExists = false;
    String adbPath = LauncherTools.ADB_PATH;
    File file = new File(adbPath);
    if(file.exists()) {
      ProcessBuilder pb = new ProcessBuilder(file.getAbsolutePath(), "-s", targetMobile.getName(), "shell", "pm", "list", "packages");
      pb.redirectErrorStream(true);
      BufferedReader reader = null;
      Process process = null;
      InputStream is = null;
      try {
        process = pb.start();
        is = process.getInputStream();
        reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        while((line = reader.readLine()) != null) {
          if(line.endsWith(app.getId())) {
            appExists = true;
            break;
          }
        }
      } catch(IOException e) {
        e.printStackTrace();
      } finally {
        close(reader, process, is);
      }
    }
    return appExists;
  }

  /**
   * With needSetInstallLoation the push-and-pm route is taken directly. Otherwise "adb install -r"
   * runs: a "failed" line falls back to that route, a "failure" line aborts (with a separate
   * message for install_canceled_by_user), and any other line is printed.
   */
  private void installApp(final Apps app) throws OperateException {
    if(this.needSetInstallLoation) {
      reInstallApplication(app);
    } else {
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) throws OperateException {
          if(line.toLowerCase().indexOf("failed") > -1) {
            reInstallApplication(app);
          } else if(line.toLowerCase().indexOf("failure") > -1) {
            if(line.toLowerCase().indexOf("install_canceled_by_user") > -1) {
              throw new OperateException("安装失败，失败原因：" + line + "。\n请手动点亮手机屏幕，并重新运行真机调试，注：可能需要在手机上确认安装。");
            } else {
              throw new OperateException(new StringBuilder("安装失败，失败原因：").append(line).append("。\n请使用手机助手手动安装")
                  .append(app.getBasePath()).append("到手机上，并重新运行真机调试。").toString());
            }
          } else {
            println(line, null);
          }
          return false;
        }
      }, "-s", targetMobile.getName(), "install", "-r", app.getBasePath());

    }
  }

  /**
   * Copies the APK into the sdcard directory, pins the install location to 1 while installing when
   * needSetInstallLoation is set, runs "pm install -r" on the copied file, then restores the saved
   * location. The copy is removed after a Success line.
   */
  protected void reInstallApplication(final Apps app) throws OperateException {
    String sdcardAPKDir = getSdcardDir() + "/";
    executeADBCommand(new IConsoleLineReader() {

      public boolean readLine(String line) throws BreakException, OperateException {

        if(line.toLowerCase().indexOf("failed") > -1 || line.toLowerCase().indexOf("failure") > -1) {
          throw new OperateException("安装失败，失败原因：" + line + "。\n请使用手机助手手动安装" + app.getBasePath() + "到手机上，并重新运行真机调试。");
        } else {
          println(line, null);
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "push", app.getBasePath(), sdcardAPKDir);

    // Only an output line that is exactly "0", "1" or "2" replaces this; anything else leaves "0"
    // to be restored afterwards.
    final String[] options = {
      "0"
    };
    if(isNeedSetInstallLoation()) {
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) {
          line = line.trim();
          if(StringUtil.isNotBlank(line)) {
            if(line.equals("0") || line.equals("1") || line.equals("2")) {
              options[0] = line;
            }
          }
          return false;
        }
      }, "-s", targetMobile.getName(), "shell", "pm", "get-install-location");
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) {
          return false;
        }
      }, "-s", targetMobile.getName(), "shell", "pm", "set-install-location", "1");
    }

    final File apkFile = new File(app.getBasePath());
    // Device path of the copied APK, for example "/sdcard/" plus "base.apk" gives
    // "/sdcard/base.apk".
    String sdcardAPKPath = sdcardAPKDir + apkFile.getName();
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws OperateException {
        if(line.toLowerCase().indexOf("failed") > -1) {
          throw new OperateException(new StringBuilder("安装失败，失败原因：").append(line).append("。\n请使用手机助手手动安装")
              .append(app.getBasePath()).append("到手机上，并重新运行真机调试。").toString());
        } else if(line.toLowerCase().indexOf("failure") > -1) {
          if(line.toLowerCase().indexOf("install_canceled_by_user") > -1) {
            throw new OperateException(new StringBuilder("安装失败，失败原因：").append(line)
                .append("。\n请手动点亮手机屏幕，并重新运行真机调试").toString());
          } else {
            throw new OperateException(new StringBuilder("安装失败，失败原因：").append(line).append("。\n请使用手机助手手动安装")
                .append(app.getBasePath()).append("到手机上，并重新运行真机调试。").toString());
          }
        } else {
          println(line, null);
          // Only an exact "Success" line deletes the copy; that nested adb call runs while the
          // install's output is still being read.
          if("Success".equals(line)) {
            executeADBCommand(new IConsoleLineReader() {
              @Override
              public boolean readLine(String line) {
                return false;
              }
            }, "-s", targetMobile.getName(), "shell", "rm", "-r", sdcardAPKPath);
          }
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "shell", "pm", "install", "-r", sdcardAPKPath);
    // Puts back the install location read before the install.
    if(isNeedSetInstallLoation()) {
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) {
          return false;
        }
      }, "-s", targetMobile.getName(), "shell", "pm", "set-install-location", options[0]);
    }
  }

  public String getSdcardDir() {
    return targetMobile.getSdcardDir();
  }

  /**
   * Clears the app's resource directory, prints a notice, then runs "adb uninstall". Returns what
   * the reader gave for the last output line, which is true only for "Success".
   */
  private boolean uninstallApplication(final Apps app) throws OperateException {
    deletePackage(app);
    if(DefaultMobileManager.isCustom()) {
      println("检测到自定义基座有更新,正在删除旧版本...", null);
    } else {
      println("检测到HBuilder调试基座有更新,正在删除旧版本...", null);
    }
    return executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) {
        if("Success".equals(line)) {
          if(DefaultMobileManager.isCustom()) {
            println("删除旧版自定义基座基座成功", null);
          } else {
            println("删除旧版HBuilder调试基座成功", null);
          }
          return true;
        } else {
          if(DefaultMobileManager.isCustom()) {
            println("删除旧版自定义基座失败", null);
          } else {
            println("删除旧版HBuilder调试基座失败", null);
          }
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "uninstall", app.getId());

  }

  /**
   * Empties the app's resource directory with rm -r on "<wwwroot>*", leaving the '*' for the
   * device shell to expand, then recreates it with mkdir. mkdir's "File exists" output is expected
   * and not printed.
   */
  public void deletePackage(final Apps app) throws OperateException {
    setTaskName(Messages.AndroidLauncher_Delecting_Resource);
    final String wwwroot = getWWWROOTDir(app);
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) {
        if(line.indexOf("failed") > -1) {
          println(line, new OperateException(line, true));
        } else {
          println(line, null);
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "shell", "rm", "-r", wwwroot + "*");

    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) {
        if(line.indexOf("failed") > -1) {
          if(!line.endsWith(" File exists")) {
            println(line, new OperateException(line, true));
          }
        } else {
          if(!line.endsWith(" File exists")) {
            println(line, null);
          }
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "shell", "mkdir", wwwroot);
  }

  /**
   * Local root to push from: the compile path for projects flagged by isQuickApp, isUniApp or
   * isUniAppVue when one is set; otherwise the app's resource path if it exists; otherwise the
   * project location.
   */
  private String getSourcePath(Apps app) {
    Project project = app.getProject();
    final PrimitiveValue<String> prefixPath = new PrimitiveValue<String>("");// 源码路径
    if((project.isQuickApp() || project.isUniApp() || project.isUniAppVue()) && StringUtil.isNotBlank(project.getCompilePath())) {
      prefixPath.setValue(project.getCompilePath());
    } else {
      if(app.getResourcePath() != null && app.getResourcePath().exists()) {
        prefixPath.setValue(app.getResourcePath().getAbsolutePath());
      } else {
        prefixPath.setValue(project.getLocation());
      }
    }
    return prefixPath.getValue();
  }

  /**
   * Pushes the whole source root into the app's resource directory; "<root>/." copies its contents
   * rather than the folder itself. If the app asks for a flush and the project has compile files,
   * one update command listing them follows.
   */
  @SuppressWarnings("unused")
  public void pushPackage(final Apps app) throws OperateException {
    setTaskName(Messages.AndroidLauncher_Synchronizing_Resource);
    String wwwroot = getWWWROOTDir(app);

    Project project = app.getProject();
    final PrimitiveValue<String> prefixPath = new PrimitiveValue<String>("");// 源码路径
    prefixPath.setValue(getSourcePath(app));
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws BreakException, OperateException {
        // Failure lines have wwwroot and the local root removed first, so only the relative file
        // name is checked for Chinese characters. Special files are not printed, "No such file or
        // directory" aborts with an sdcard hint, and other failures are printed while the push
        // continues.
        if(line.startsWith("failed")) {
          String rLine = line.replace(wwwroot, "");
          rLine = rLine.replace(prefixPath.getValue(), "");
          if(pattern.matcher(rLine).find()) {
            println(line, new OperateException(""));
            throw new OperateException("文件名不能含有中文，请确认文件名是否合法");
          }
          if(!HMobileDeviceLauncher.isSpecFile(line)) {
            if(line.endsWith("No such file or directory")) {
              println("同步失败，失败原因：" + line, new OperateException(""));
              throw new OperateException("访问sdcard目录失败，请确认手机sdcard目录可使用；若使用手机模拟器，请为模拟器分配sdcard");
            }
            println("同步失败，失败原因：" + line, new OperateException(""));
          }
        }
        // Cancelling the monitor throws a BreakException without the stop flag, which ends the
        // push quietly with no error.
        if(isExited()) {
          throw new BreakException();
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "push", prefixPath.getValue() + "/.", wwwroot);
    String[] compileFiles = project.getCompileFiles();
    // For compile files ["a.js", "b.js"] the command becomes "snc:update a.js|b.js"; the trimming
    // drops the trailing '|' and a leading one left by an empty first entry.
    if(app.isNeedSendFlush() && compileFiles != null && compileFiles.length > 0) {
      // 通知手机刷新编译输出的文件
      String[] files = app.getProject().getCompileFiles();
      if(files != null && files.length > 0) {
        StringBuffer sb = new StringBuffer();
        for(String refrence : files) {
          sb.append(refrence);
          sb.append("|");
        }
        if(StringUtil.isNotBlank(sb.toString())) {
          String targetPath = sb.toString();
          if(targetPath.endsWith("|")) {
            targetPath = targetPath.substring(0, targetPath.length() - 1);
          }
          if(targetPath.startsWith("|")) {
            targetPath = targetPath.substring(1);
          }
          sendFlushCommand(MessageFormat.format(UPDATE_SINGLE_FILE_PATTERN, targetPath), true, app);
        }
      }
    }
  }

  /**
   * True once the monitor is cancelled, and it also calls monitor.done() as a side effect, so
   * callers use it only at a point where they stop.
   */
  private boolean isExited() {
    if(monitor != null && monitor.isCanceled()) {
      monitor.done();
      return true;
    }
    return false;
  }

  private void setTaskName(String string) {
    if(monitor != null) {
      monitor.setTaskName(string);
    }
  }

  /**
   * Pushes one file to the resource directory plus the target path, then sends an update covering
   * the file's references. Trace: "/css/a.css" is pushed to "<wwwroot>css/a.css", while the
   * Chinese-name check uses the original path.
   */
  @Override
  public void pushResource(final Apps app, String resourcePath, String resourceRefPath, String targetPath)
      throws OperateException {
    final String wwwroot = getWWWROOTDir(app);
    final String fileTPath = targetPath;
    if(targetPath.startsWith("/")) {
      targetPath = targetPath.substring(1);
    }
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws BreakException, OperateException {
        if(line.contains("out of date")) {
          return false;
        }
        if(line.startsWith("failed")) {
          if(!HMobileDeviceLauncher.isSpecFile(line)) {
            println(line, new OperateException(""));
          }
          if(pattern.matcher(fileTPath).find()) {
            throw new OperateException("文件名不能含有中文，请确认文件名是否合法。");
          }
        } else {
          println(line, null);
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "push", resourcePath, wwwroot + targetPath);
    sendFlushCommand(app, resourceRefPath, targetPath);
  }

  /*
   * 同步多个资源到手机的www目录
   */
  public void pushResources(final Apps targetApp, String[] changeFiles) throws OperateException {
    // Pushes each changed file from the project output directory to the same relative place under
    // wwwroot; a leading slash is removed first. No update command is sent from here.
    final String wwwroot = getWWWROOTDir(targetApp);
    final String sourceRoot = targetApp.getProjectOutputDir();
    for(String targetPath : changeFiles) {
      final String fileTPath = targetPath;
      if(targetPath.startsWith("/")) {
        targetPath = targetPath.substring(1);
      }
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) throws BreakException, OperateException {
          if(line.contains("out of date")) {
            return false;
          }
          if(line.startsWith("failed")) {
            if(!HMobileDeviceLauncher.isSpecFile(line)) {
              println(line, new OperateException(""));
            }
            if(pattern.matcher(fileTPath).find()) {
              throw new OperateException("文件名不能含有中文，请确认文件名是否合法。");
            }
          } else {
            println(line, null);
          }
          return false;
        }
      }, "-s", targetMobile.getName(), "push", sourceRoot + targetPath, wwwroot + targetPath);
    }
  }

  /**
   * Sends "snc:script restart" over the forwarded socket, and does nothing when the app has no
   * project.
   */
  public void sendRestartCmd(final Apps app) throws OperateException {
    Project project = app.getProject();
    try {
      if(project == null) {
        return;
      } else {
        sendFlushCommand("snc:script restart", true, app);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void sendFlushCommand(String command, boolean needReConnect, Apps app) throws OperateException {
    if(StringUtil.isEmpty(command)) {
      return;
    }
    Socket socket = null;
    OutputStream commandExecutor = null;
    InputStream input = null;
    try {
      socket = new Socket("127.0.0.1", forwardPort);
      commandExecutor = socket.getOutputStream();
      // getBytes() encodes the command in the platform default charset.
      commandExecutor.write(command.getBytes());
      commandExecutor.flush();
      if(command.contains(ROOT_PATH_COMMAND)) {
        input = socket.getInputStream();
        // Reads until the device side closes the connection, so this blocks until then.
        String line = IOUtils.toString(input);
        input.close();
        if(StringUtil.isBlank(line)) {
          return;
        } else {
          String oldDir = getSdcardDir();
          // No action when the reply ends with "/0" (such as "/storage/emulated/0"), equals the
          // old directory, or equals the old directory plus "/".
          if(line.endsWith("/0") || line.equals(oldDir) || line.equals(oldDir + "/")) {
            return;
          }

          final boolean[] isSetted = new boolean[1];
          executeADBCommand(new IConsoleLineReader() {
            @Override
            public boolean readLine(String line) throws OperateException {
              if(StringUtil.isNotBlank(line)) {
                if(line.startsWith("/")) {
                  println("获取外置sdcard目录为：" + line, null);
                  targetMobile.setSdcardDir(line);
                  isSetted[0] = true;
                }
              }
              return false;
            }
          }, "-s", targetMobile.getName(), "shell", "echo", ENV_SECONDARY_STORAGE);

          boolean isSuccessed = false;
          if(isSetted[0]) {
            println("检测到sdcard目录为：" + getSdcardDir(), null);
            println("默认sdcard目录为：" + oldDir, null);
            if(DefaultMobileManager.isCustom()) {
              println("检测到手机上自定义基座App使用的资源目录与同步目录不一致，将重新同步资源并重启",
                  new OperateException(""));
            } else {
              println("检测到手机上HBuilder基座App使用的资源目录与同步目录不一致，将重新同步资源并重启",
                  new OperateException(""));
            }
            try {
              println("重新同步替换资源...", null);
              pushPackage(app);
              isSuccessed = true;
            } catch(Throwable e) {
              e.printStackTrace();
            }
          }
          // If secondary storage was picked but the push failed, targetMobile is pointed back at
          // $EXTERNAL_STORAGE so later pushes keep using the old location.
          if(!isSuccessed) {
            if(isSetted[0]) {
              executeADBCommand(new IConsoleLineReader() {
                @Override
                public boolean readLine(String line) throws OperateException {
                  if(StringUtil.isNotBlank(line)) {
                    if(line.startsWith("/")) {
                      targetMobile.setSdcardDir(line);
                    }
                  }
                  return false;
                }
              }, "-s", targetMobile.getName(), "shell", "echo", EXTERNAL_STORAGE);
            }
            return;
          }
          stopApplication(app);
          startHBuilderApp(app, false);
          return;
        }
      }

    } catch(UnknownHostException e) {
      e.printStackTrace();
    } catch(Throwable e) {
      // One retry only: forward again, then call recursively with needReConnect false, so a second
      // failure ends silently. UnknownHostException is printed without a retry.
      if(needReConnect) {
        forwardToMobile();
        needReConnect = false;
        sendFlushCommand(command, needReConnect, app);
      }
    } finally {
      try {
        close(null, null, input);
        if(socket != null) {
          socket.close();
        }
        if(commandExecutor != null) {
          commandExecutor.close();
        }
      } catch(IOException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Starts the app and, when ps shows it running, opens the debugging perspective through
   * HMobileDeviceLauncher.
   */
  public void startApplication(Apps app) throws OperateException {
    if(DefaultMobileManager.isCustom()) {
      setTaskName("正在启动自定义基座...");
    } else {
      setTaskName(com.prirovio.launcher.core.Messages.HMobileDeviceLauncher_Starting_App);
    }
    boolean isStarted = startHBuilderApp(app, true);
    if(isStarted) {
      HMobileDeviceLauncher.openPerspective();
    }
  }

  /**
   * Finds WebView devtools sockets in the device's /proc/net/unix. For each socket it forwards a
   * free local port, GETs /json and turns the entries into RemoteDebugObjects, keyed by socket
   * name. Sockets whose request fails get no key.
   */
  public Map<String, List<RemoteDebugObject>> getRemoteDebugUrls(final Mobile mobile) throws OperateException {
    this.targetMobile = mobile;
    Map<String, List<RemoteDebugObject>> remoteDebugObjectMap = new HashMap<String, List<RemoteDebugObject>>();
    mobile.clearPid();
    final boolean[] added = new boolean[1];
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws OperateException {
        String wdr = "webview_devtools_remote_";
        if(StringUtil.isNotBlank(line) && line.contains(wdr)) {
          // Keeps the text from the socket prefix to the end of the line: "...
          // @webview_devtools_remote_1234" gives "webview_devtools_remote_1234".
          int index = line.indexOf(wdr);
          mobile.addPid(line.substring(index));
          added[0] = true;
        }
        return false;
      }
    }, "-s", mobile.getName(), "shell", "grep", "-a", "webview_devtools_remote", "/proc/net/unix");
    // Fallback when grep found nothing: "|" and grep are passed as adb shell arguments, and the
    // device shell treats them as a pipe.
    if(!added[0]) {
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) throws OperateException {
          String wdr = "webview_devtools_remote_";
          if(StringUtil.isNotBlank(line) && line.contains(wdr)) {
            int index = line.indexOf(wdr);
            mobile.addPid(line.substring(index));
            added[0] = true;
          }
          return false;
        }
      }, "-s", mobile.getName(), "shell", "cat", "/proc/net/unix", "|", "grep", "webview_devtools_remote");
    }

    Set<String> pids = mobile.getPids();
    if(pids.size() < 1) {
      return remoteDebugObjectMap;
    }

    // Ports start at the first free one from 9888, and each socket takes the next free one after
    // the last, so two sockets typically use 9888 and 9889.
    int port = IOUtil.findFreePort(9888);
    for(String pid : pids) {
      appName = null;
      if(StringUtil.isNotBlank(pid)) {
        executeADBCommand(new IConsoleLineReader() {
          @Override
          public boolean readLine(String line) throws OperateException {
            return false;
          }
        }, "-s", mobile.getName(), "forward", "tcp:" + port, "localabstract:" + pid);

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParams = httpclient.getParams();
        // 30-second connect and read timeouts, so an unresponsive socket cannot block the scan
        // indefinitely.
        httpParams.setParameter("http.connection.timeout", 30000);
        httpParams.setParameter("http.socket.timeout", 30000);
        httpParams.setParameter("http.protocol.content-charset", "UTF-8");
        httpParams.setParameter("http.protocol.element-charset", "UTF-8");
        try {
          ResponseHandler<String> responseHandler = new BasicResponseHandler();
          String httpResponse = httpclient.execute(new HttpGet("http://127.0.0.1:" + port + "/json"), responseHandler);
          JSONArtifact jsonArtifact = (JSONArtifact)JSON.parse(httpResponse);
          List<RemoteDebugObject> urls = new ArrayList<RemoteDebugObject>();
          if(jsonArtifact instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray)jsonArtifact;
            for(int i = 0; i < jsonArray.size(); i++) {
              try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                RemoteDebugObject obj = transferRemoteDebugObject(mobile, jsonObject, pid);
                // Entries whose file path is "__uniappview.html" are dropped when titled "View"
                // and otherwise kept with the file path cleared.
                if("__uniappview.html".equalsIgnoreCase(obj.getFilePath())) {
                  if("View".equals(obj.getTitle())) {
                    continue;
                  }
                  obj.setFilePath("");
                }
                urls.add(obj);
              } catch(Exception e) {
                e.printStackTrace();
              }
            }
          } else if(jsonArtifact instanceof JSONObject) {
            try {
              JSONObject jsonObject = (JSONObject)jsonArtifact;
              urls.add(transferRemoteDebugObject(mobile, jsonObject, pid));
            } catch(Exception e) {
              e.printStackTrace();
            }
          }
          // The list is stored only when the request and parse succeed; single entries that fail
          // are skipped.
          remoteDebugObjectMap.put(pid, urls);
        } catch(Exception e) {
          e.printStackTrace();
        } finally {
          // Shuts the client down after every socket, so each socket gets a fresh connection
          // manager.
          httpclient.getConnectionManager().shutdown();
        }
      }
      port = IOUtil.findFreePort(port + 1);
    }
    return remoteDebugObjectMap;
  }

  /**
   * Copies the id, title and debugger URL from one /json entry. It also derives an inspector URI
   * from the front-end URL's query string and a project-relative file path, plus the app name,
   * from the page URL.
   */
  private RemoteDebugObject transferRemoteDebugObject(Mobile mobile, JSONObject jsonObject, String pid)
      throws JSONException, OperateException, JsonSyntaxException, FileNotFoundException, IOException {
    RemoteDebugObject remoteDebugObject = new RemoteDebugObject();
    String key = "devtoolsFrontendUrl";
    if(jsonObject.containsKey(key)) {
      String devtoolsFrontendUrl = jsonObject.getString(key);
      if(StringUtil.isNotBlank(devtoolsFrontendUrl)) {
        remoteDebugObject.setDevtoolsFrontendUrl(devtoolsFrontendUrl);
        // The query string, from '?' on, is appended to a fixed inspector URL; a URL with no '?'
        // or starting with one sets no URI.
        int index = devtoolsFrontendUrl.indexOf("?");
        if(index > 0) {
          String uri = devtoolsFrontendUrl.substring(index);
          uri = new StringBuilder("chrome-devtools://devtools/bundled/inspector.html").append(uri).toString();
          remoteDebugObject.setUri(uri);
        }
      }
    }
    key = "url";
    if(jsonObject.containsKey(key)) {
      String url = jsonObject.getString(key);
      if(StringUtil.isNotBlank(url)) {
        remoteDebugObject.setRemoteFilePath(url);
        String p = "www";
        int index = url.indexOf(p);
        // Only URLs containing the fixed package directory and "www" after index 1 get a file
        // path, which is the text after the first "www/": ".../apps/A1/www/pages/a.html" gives
        // "pages/a.html".
        if(url.indexOf("/io.dcloud.HBuilder/") > 0 && index > 1) {
          String filePath = url.substring(index + p.length() + 1);
          remoteDebugObject.setFilePath(filePath);
          // The manifest is pulled once per socket, because appName is cleared per socket, into a
          // temp folder, and its "name" value becomes appName. Parse errors are printed and leave
          // appName null.
          if(StringUtil.isBlank(appName)) {
            String wwwPath = url.substring(0, index + p.length() + 1);
            wwwPath = wwwPath.replace("file://", "");
            String manifestPath = new StringBuilder(wwwPath).append("manifest.json").toString();
            String tmpPath = LauncherTools.getTmpPath();
            File tmpManifest = new File(tmpPath, "manifest.json");
            File parent = tmpManifest.getParentFile();
            if(!parent.exists() || !parent.isDirectory()) {
              parent.mkdirs();
            }
            executeADBCommand(new IConsoleLineReader() {
              @Override
              public boolean readLine(String line) throws OperateException {
                return false;
              }
            }, "-s", mobile.getName(), "pull", manifestPath, tmpManifest.getAbsolutePath());
            if(tmpManifest.exists()) {
              try {
                JsonElement jsonElement = (new JsonParser()).parse(IOUtils.toString(new FileInputStream(tmpManifest),
                    Charset.forName("UTF-8")));
                JsonObject jsonObiect = jsonElement.getAsJsonObject();
                appName = jsonObiect.get("name").getAsString();
              } catch(Throwable e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }
    key = "id";
    if(jsonObject.containsKey(key)) {
      remoteDebugObject.setId(jsonObject.getString(key));
    }
    key = "title";
    if(jsonObject.containsKey(key)) {
      remoteDebugObject.setTitle(jsonObject.getString(key));
    }
    key = "webSocketDebuggerUrl";
    if(jsonObject.containsKey(key)) {
      remoteDebugObject.setWebSocketDebuggerUrl(jsonObject.getString(key));
    }
    remoteDebugObject.setPid(pid);
    remoteDebugObject.setAppName(appName);
    return remoteDebugObject;
  }

  /**
   * Starts the app with up to three am start attempts, waiting 1 s after each before checking ps.
   * On success with needSend it sends the root-path command, which may resync and restart the app.
   * Returns whether ps showed the app.
   */
  public boolean startHBuilderApp(final Apps app, boolean needSend) throws OperateException {
    if(DefaultMobileManager.isCustom()) {
      if(app.isRestart()) {
        println("正在重启自定义基座...", null);
      } else {
        println("正在启动自定义基座...", null);
      }
    } else {
      if(app.isRestart()) {
        println("正在重启HBuilder调试基座...", null);
      } else {
        println(com.prirovio.launcher.core.Messages.HMobileDeviceLauncher_Starting_App, null);
      }
    }
    boolean isStarted = false;
    // An "error" line from am start throws OperateException through BreakException with the stop
    // flag, which ends the retries early.
    for(int i = 0; i < 3; i++) {
      startApp(app);
      try {
        Thread.sleep(1000);
      } catch(InterruptedException e) {
      }
      isStarted = checkAppIsStarted(app);
      if(isStarted) {
        break;
      }
    }

    boolean isFirstRunIphoe = false;
    if(isFirstRunIphoe) {
      if(!DefaultMobileManager.isCustom()) {
        println(
            "初次使用注意：\n1、联机调试并非打包，调试基座 HBuilder 是默认的测试包，权限、图标都不可自定义。只有在点菜单\"发行-发行为原生安装包\"时才能自定义这些设置\n2、更改文件保存后会自动同步到手机并刷新界面\n3、Android手机可使用console.log()调试",
            new OperateException(null));
      } else {
        println("初次使用注意：\n1、更改文件保存后会自动同步到手机并刷新界面\n2、Android手机可使用console.log()调试",
            new OperateException(null));
      }
    }
    // The cache-mode notice appears whenever setNeedWarnCache(true) was called, whether or not the
    // app started.
    if(isNeedWarnCache()) {
      println(
          "当前App真机运行状态为不使用缓存的模式，此模式下手机端App运行效率可能下降，但可准确获取页面引用关系。\n为生成全面的页面引用关系，则请把App中每个页面和不同逻辑的状态均点击测试一遍，HBuilder会自动生成页面引用关系。",
          new OperateException(null));
    }
    if(isStarted) {
      println(new StringBuilder("应用【").append(app.getAppName()).append("】已启动...").toString(),
          new OperateException(null));
      if(needSend) {
        sendFlushCommand(ROOT_PATH_COMMAND, true, app);
      }
    } else {
      if(DefaultMobileManager.isCustom()) {
        println("如手机上自定义基座App未启动，请手动启动...", new OperateException(null));
      } else {
        println("如手机上HBuilder调试基座未启动，请手动启动...", new OperateException(null));
      }
    }
    return isStarted;
  } 
  
  public boolean debugHBuilderApp(final Apps app, boolean needSend,String proxyip) throws OperateException {
    println("正在启动调试应用...", null); 
    boolean isStarted = false;
    for(int i = 0; i < 3; i++) {
      debugApp(app,proxyip);
      try {
        Thread.sleep(1000);
      } catch(InterruptedException e) {
      }
      isStarted = checkAppIsStarted(app);
      if(isStarted) {
        break;
      }
    }
    if(isStarted) {
      println(new StringBuilder("应用【").append(app.getAppName()).append("】已启动...").toString(),
          new OperateException(null));
      if(needSend) {
        sendFlushCommand(ROOT_PATH_COMMAND, true, app);
      }
    } else {
      if(DefaultMobileManager.isCustom()) {
        println("启动手机上的自定义基座App失败，请手动启动...", new OperateException(null));
      } else {
        println("未检测到手机上HBuilder基座运行状态，如未启动请手动启动手机上的HBuilder基座...", new OperateException(null));
      }
    }
    return isStarted;
  }


  /**
   * Launches the component "<id>/<packageName>", for example "p.q/p.q.Main". Projects flagged by
   * isQuickApp or isUniApp also get appid, needUpdateApp=false and reload=true as intent extras.
   * An "error" line aborts through a stopping BreakException.
   */
  private void startApp(final Apps app) throws OperateException {
    if(app.getProject().isQuickApp() || app.getProject().isUniApp()) {
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) throws BreakException {
          if(line.indexOf("error") > -1) {
            throw new BreakException(line, true);
          }
          return false;
        }
      }, "-s", targetMobile.getName(), "shell", "am", "start", "-n",
          new StringBuilder().append(app.getId()).append("/").append(app.getPackageName()).toString(), "--es", "appid",
          app.getAppid(), "--ez", "needUpdateApp", "false", "--ez", "reload", "true");
    } else {
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) throws BreakException {
          
          if(line.indexOf("error") > -1) {
            throw new BreakException(line, true);
          }
          return false;
        }
      }, "-s", targetMobile.getName(), "shell", "am", "start", "-n",
          new StringBuilder().append(app.getId()).append("/").append(app.getPackageName()).toString());
    }
  }
  
  private void debugApp(final Apps app,String proxyinfo) throws OperateException {
    if(app.getProject().isUniApp()||app.getProject().isQuickApp()) {
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) throws BreakException {
          if(line.indexOf("error") > -1) {
            throw new BreakException(line, true);
          }
          return false;
        }
      }, "-s", targetMobile.getName(), "shell", "am", "start", "-n",
          new StringBuilder().append(app.getId()).append("/").append(app.getPackageName()).toString(), "--es", "appid",
          app.getAppid(), "--ez", "reload", "true", "--ez", "needUpdateApp", "false", "--ez", "sDebugServerConnectable", "true", "--es", "sRemoteDebugProxyUrl",
          new StringBuilder().append("ws://").append(proxyinfo).append("/debugProxy/native").toString()); 
    }
  }

  /**
   * 检测App是否启动
   */
  public boolean checkAppIsStarted(final Apps app) throws OperateException {
    // Scans ps for a line ending with the app id; matching is by suffix, and a null app gives
    // false.
    final boolean[] isStarts = new boolean[1];
    if(app == null) {
      return isStarts[0];
    }

    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws BreakException {
        if(line.endsWith(app.getId())) {
          isStarts[0] = true;
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "shell", "ps");
    return isStarts[0];
  }

  /**
   * Runs "am force-stop" on the app id; output is ignored.
   */
  public void stopApplication(Apps app) throws OperateException {
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws BreakException {
        return false;
      }
    }, "-s", targetMobile.getName(), "shell", "am", "force-stop", app.getId());
  }

  /**
   * True from getApplicationLog until the device is lost or connect resets it; clearApplicationLog
   * does its device-side work only while it is true.
   */
  private boolean isLogcating = false;

  /**
   * Streams adb logcat with the -s filter "console .stream_json" on a new thread. Each line has
   * its header and level tag removed, split segments joined, and stack paths shortened, then is
   * printed, as an error for an error level. Errors are only printed.
   */
  public void getApplicationLog(final Apps app) {
    isLogcating = true;
    final Project project = app.getProject();
    logThread = new Thread(new Runnable() {
      public void run() {
        try {
          // Lives outside the callback, so a line without a leading bracket keeps the level of the
          // last line that had one.
          final String[] level = new String[1];// 日志级别（info、err、warn）
          final Map<String, String> connectMap = new HashMap<String, String>();
          executeADBCommand(new IConsoleLineReader() {
            @Override
            public boolean readLine(String line) throws BreakException {
              // After an interrupt, lines are still read but ignored.
              if(logThread.isInterrupted()) {
                return false;
              }

              // Separator lines and lines with both "Vue" and "weex" are dropped.
              if(line.startsWith("--------") || (line.contains("Vue") && line.contains("weex"))) {
                return false;
              }
              int index = line.indexOf(":");

              if(index != -1) {
                String start = line.substring(0, index);
                line = line.substring(index + 1, line.length());
                String iConsole = "I console :";
                index = line.indexOf(iConsole);
                if(index > -1) {
                  line = line.substring(index + iConsole.length(), line.length());
                }
                // Lines marked .stream_json in the header or body go to processAppStreamJSonLine
                // and are not printed here.
                boolean isStreamJson = start.contains(".stream_json") || line.contains(".stream_json");
                if(isStreamJson) {
                  processAppStreamJSonLine(project, line);
                } else {
                  line = line.trim();

                  // 取出行首的[...]作为日志级别，并从日志中去掉
                  String regStr = "\\[.*?\\]";
                  // The first bracket group becomes the level and is removed: "[ERROR] boom" gives
                  // level "[ERROR]" and line " boom".
                  if(line.startsWith("[")) {
                    Pattern pattern = Pattern.compile(regStr);
                    Matcher matcher = pattern.matcher(line);
                    boolean found = false;
                    while(matcher.find()) {
                      level[0] = matcher.group(0);
                      if(!(line.indexOf(level[0]) == -1)) {
                        found = true;
                        break;
                      }
                    }
                    if(found) {
                      line = line.substring(line.indexOf(level[0]) + level[0].length());
                    }
                  }

                  // 拼接以[___Connect_分段输出的日志
                  if(line.startsWith("[___Connect_")) {
                    // Split messages are joined by key. Trace: "[LOG][___Connect_1]ab" stores "ab"
                    // and prints nothing; "[LOG][___Connect_1]cd[___Connect_1END]" prints "abcd"
                    // and forgets the key.
                    Pattern pattern = Pattern.compile(regStr);
                    Matcher matcher = pattern.matcher(line);
                    while(matcher.find()) {
                      String matcherStr = matcher.group(0);
                      String connectKey = matcherStr;
                      if(!(line.indexOf(connectKey) < 0)) {
                        String connectStr = "";
                        if(connectMap.containsKey(connectKey)) {
                          connectStr = connectMap.get(connectKey);
                        }
                        line = line.substring(line.indexOf(connectKey) + connectKey.length());
                        // 该行日志是否已结束
                        boolean isEnd = false;
                        // The end marker is the key with "]" replaced by "END]", so
                        // "[___Connect_1]" ends at "[___Connect_1END]".
                        String endConnectKet = connectKey.replace("]", "END]");
                        if(line.endsWith(endConnectKet)) {
                          line = line.replace(endConnectKet, "");
                          isEnd = true;
                        }
                        connectStr = new StringBuilder(connectStr).append(line).toString();
                        if(!isEnd) {
                          connectMap.put(connectKey, connectStr);
                          return false;
                        } else {

                          connectMap.remove(connectKey);
                          line = connectStr;
                        }

                        break;
                      }
                    }
                  }
                  // Stack positions are mapped first, then frames carrying the fixed prefix are
                  // shortened.
                  line = HMobileDeviceLauncher.transSourceMapLog(line, sourceMap);
                  // Trace: "x at " + prefix + "pages/a.vue?1a2b:10" becomes "x at pages/a.vue:10".
                  // The prefix and the text from '?' up to the first ':' are removed, provided
                  // both occur after index 0.
                  String prefix = "at uni-app:///";
                  int pindex = line.indexOf(prefix);
                  if(pindex > 0) {
                    String startSrt = line.substring(0, pindex + 3);
                    String endStr = line.substring(pindex + prefix.length());
                    String qpstr = "?";
                    String cpstr = ":";
                    int qpindex = endStr.indexOf(qpstr);
                    int cpindex = endStr.indexOf(cpstr);
                    if(qpindex > 0 && cpindex > 0) {
                      endStr = new StringBuilder(endStr.substring(0, qpindex)).append(endStr.substring(cpindex)).toString();
                      line = new StringBuilder(startSrt).append(endStr).toString();
                    }
                  }
                  // Only "[ERROR]" or "[error]" counts as an error. Other lines are checked for
                  // the auto-transfer completion text, which calls completed() instead of
                  // printing.
                  if((level[0] != null && (level[0].equals("[ERROR]") || level[0].equals("[error]")))) {
                    line = line.replace(": plus is not defined", ": plus is not defined (提示: 请在plus ready后再调用plus api)");
                    println(line, new OperateException(""));
                  } else {
                    IAutoTransfor at = HMobileDeviceLauncher.getAutoTransfor();
                    if(at != null) {
                      if(line.contains(at.getCompletedLog())) {

                        at.completed();
                      } else {
                        println(line, null);
                      }

                    } else {
                      println(line, null);
                    }
                  }

                }
              } else {
                println(line, null);
              }
              return false;
            }
          }, "-s", targetMobile.getName(), "logcat", "-s", "console .stream_json");
        } catch(OperateException e) {
          e.printStackTrace();
        }
      }

    });
    logThread.start();

  }

  /**
   * Interrupts the logcat thread and, if logging was active, clears the device log buffer and
   * kills the logcat processes still running on the device.
   */
  public void clearApplicationLog(Apps app) throws OperateException {
    if(logThread != null) {
      logThread.interrupt();
    }
    if(!isLogcating) {
      return;
    }
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws BreakException {
        println(line, null);
        return false;
      }
    }, "-s", targetMobile.getName(), "logcat", "-c");
    try {
      List<String> pidCMDS = new ArrayList<String>();
      // On Windows "cmd /c" makes the pipe run on the host through findstr; elsewhere "|" goes to
      // adb shell, so grep runs on the device.
      if(PlatformUtil.isWindows()) {
        pidCMDS.add("cmd");
        pidCMDS.add("/c");
        pidCMDS.add(LauncherTools.ADB_PATH);
        pidCMDS.add("-s");
        pidCMDS.add(targetMobile.getName());
        pidCMDS.add("shell");
        pidCMDS.add("ps");
        pidCMDS.add("|");
        pidCMDS.add("findstr");
        pidCMDS.add("logcat");
      } else {
        pidCMDS.add(LauncherTools.ADB_PATH);
        pidCMDS.add("-s");
        pidCMDS.add(targetMobile.getName());
        pidCMDS.add("shell");
        pidCMDS.add("ps");
        pidCMDS.add("|");
        pidCMDS.add("grep");
        pidCMDS.add("logcat");
      }
      ProcessBuilder pPB = new ProcessBuilder(pidCMDS);
      final Process pidProcess = pPB.start();
      pidProcess.getOutputStream().flush();
      pidProcess.getOutputStream().close();
      Scanner pidIn = new Scanner(pidProcess.getInputStream());

      while(pidIn.hasNextLine()) {
        String line = pidIn.nextLine();
        if(StringUtil.isBlank(line)) {
          continue;
        }
        // A ps row such as "shell     1234  1 ..." has its "shell" user removed, and the first
        // space-separated token, "1234", is taken as the pid.
        if(line.startsWith("shell")) {
          line = line.replaceFirst("shell", "").trim();
        }
        String[] pids = line.split(" ");
        String pid = pids[0];
        killAdbByPid(pid);
      }
      pidIn.close();
      pidProcess.destroy();
      pPB.directory();
    } catch(Throwable e) {
      e.printStackTrace();
    }

  }

  /**
   * Sends kill -9 for the given pid on the target device.
   */
  private void killAdbByPid(String pid) throws OperateException {
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws BreakException {
        return false;
      }
    }, "-s", targetMobile.getName(), "shell", "kill", "-9", pid);
  }

  /**
   * Windows: lists adb.exe processes with wmic and force-kills those whose path starts with the
   * bundled adb or ADB_PATH_31, the rest of the line being the pid. Mac: every pid from "ps aux |
   * grep adb" goes to processPID. Other systems: nothing is killed.
   */
  public void killADBProcess() {
    stopJobs();
    try {
      initAdbDir();
      if(PlatformUtil.isWindows()) {
        String pName = "adb.exe";
        Process process =
            Runtime.getRuntime().exec(new StringBuilder("wmic process where caption='").append(pName)
                .append("' get executablePath,handle").toString());

        process.getOutputStream().flush();
        process.getOutputStream().close();
        // wmic output is decoded as GBK.
        Scanner in = new Scanner(process.getInputStream(), "GBK");
        String line = null;
        while(in.hasNextLine()) {
          line = in.nextLine();
          if(StringUtil.isBlank(line)) {
            continue;
          }
          line = line.toLowerCase();

          if(line.contains(pName)) {

            File adbFile = new File(new StringBuilder(String.valueOf(this.installPath)).append("/tools/adbs/").append(pName).toString());
            String adbFilePath = adbFile.getAbsolutePath();
            adbFilePath = adbFilePath.toLowerCase();
            // Trace: "c:\app\tools\adbs\adb.exe   5678" loses its path prefix, leaving "5678", and
            // "Taskkill /pid 5678 /F" runs.
            if(line.startsWith(adbFilePath)) {
              line = line.replace(adbFilePath, "");
              line = line.trim();
              Runtime.getRuntime().exec(new StringBuilder("Taskkill /pid ").append(line).append(" /F").toString());
              continue;
            }

            adbFile = new File(LauncherTools.ADB_PATH_31);
            adbFilePath = adbFile.getAbsolutePath();
            adbFilePath = adbFilePath.toLowerCase();
            if(line.startsWith(adbFilePath)) {
              line = line.replace(adbFilePath, "");
              line = line.trim();
              Runtime.getRuntime().exec(new StringBuilder("Taskkill /pid ").append(line).append(" /F").toString());
            }
          }
        }
        in.close();
        process.destroy();
      } else if(PlatformUtil.isMac()) {
        // The shell runs the whole pipeline, so awk gets the second column of ps aux, the pid.
        List<String> pidCMDS = new ArrayList<String>();
        pidCMDS.add("sh");
        pidCMDS.add("-c");
        pidCMDS.add("ps aux | grep adb | awk '{print $2}'");
        ProcessBuilder pidPB = new ProcessBuilder(pidCMDS);
        final Process pidProcess = pidPB.start();
        pidProcess.getOutputStream().flush();
        pidProcess.getOutputStream().close();
        Scanner pidIn = new Scanner(pidProcess.getInputStream());

        while(pidIn.hasNextLine()) {
          String pid = pidIn.nextLine();
          if(StringUtil.isBlank(pid)) {
            continue;
          }
          processPID(pid);
        }
        pidIn.close();
        pidProcess.destroy();
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the process's working directory with lsof and kills the pid only when that directory
   * contains the hard-coded application bundle name, ignoring case.
   */
  public void processPID(String pid) throws Exception {
    List<String> pathCMDS = new ArrayList<String>();
    pathCMDS.add("sh");
    pathCMDS.add("-c");
    pathCMDS.add("lsof -p " + pid + " | awk '$4 == \"cwd\" { print $9 }'");
    ProcessBuilder pathPB = new ProcessBuilder(pathCMDS);
    final Process pathProcess = pathPB.start();
    pathProcess.getOutputStream().flush();
    pathProcess.getOutputStream().close();
    Scanner pathIN = new Scanner(pathProcess.getInputStream());
    while(pathIN.hasNextLine()) {
      String line = pathIN.nextLine();
      if(StringUtil.isBlank(line)) {
        continue;
      }
      if(line.toLowerCase().contains("hbuilderx.app")) {
        // 只结束工作目录位于HBuilderX.app内的adb进程
        Runtime.getRuntime().exec("kill -9 " + pid);
      }
    }
    pathIN.close();
    pathProcess.destroy();
    pathPB.directory();
  }

  /**
   * Finds the ps row whose last space-separated token equals the app id and returns its second
   * non-empty token as the pid. Returns null if no row matches; a later matching row overwrites an
   * earlier one.
   */
  public String getProcessID(final Apps app) throws OperateException {
    final PrimitiveValue<String> processId = new PrimitiveValue<String>(null);
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) throws BreakException {
        if(line.indexOf(app.getId()) > -1) {
          // Trace: "u0_a12  4321  1 ... p.q" has non-empty tokens "u0_a12", "4321", ..., so "4321"
          // is taken.
          String[] strArr = line.split(" ");
          if(app.getId().equals(strArr[strArr.length - 1])) {
            int index = 0;
            for(String token : strArr) {
              if(StringUtil.isNotEmpty(token)) {
                if(index == 1) {
                  processId.setValue(token);
                }
                ++index;
              }
            }
            return false;
          }
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "shell", "ps");
    return processId.getValue();
  }

  /**
   * Receives each non-empty output line. What it returns for the last line becomes
   * executeADBCommand's result, and throwing BreakException stops reading.
   */
  interface IConsoleLineReader {
    public boolean readLine(String line) throws BreakException, OperateException;
  }

  /**
   * Controls how a reader stops executeADBCommand: with stop set the run ends in an
   * OperateException carrying the message; without it, which is the no-argument default, reading
   * just ends quietly.
   */
  class BreakException extends Exception {
    private static final long serialVersionUID = -2226804927530088129L;

    public BreakException() {
      super();
    }

    /**
     * Used with isStop true by the am start readers, so an error line from the device aborts the
     * launch.
     */
    public BreakException(String message, boolean isStop) {
      super(message);
      this.stop = isStop;
    }

    private boolean stop = false;

    public boolean isStop() {
      return stop;
    }

    public void setStop(boolean stop) {
      this.stop = stop;
    }

  }

  /**
   * Replaces any earlier listener; only one is kept.
   */
  public void addLauncherListener(IMobileListener listener) {
    this.launcherListener = listener;
  }

  /**
   * Connects adb to the local emulator port, retrying once on ADB_PATH_31 if adb reports "out of
   * date". It then parses "adb devices" into Mobiles, each with a property lookup, and reruns the
   * listing once under the same condition. Errors are printed, and whatever was collected is
   * returned.
   */
  public List<Mobile> getMachineList() {
    final List<Mobile> mobileList = new ArrayList<Mobile>();
    try {
      checkAdb();
      final boolean[] needReRun = new boolean[1];
      String simUrl = "127.0.0.1:" + LauncherCore.ANDROID_SIM_PORT;
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) throws BreakException {
          if(StringUtil.isNotBlank(line) && line.contains("out of date")) {
            LauncherTools.setAdbPath(LauncherTools.ADB_PATH_31);
            needReRun[0] = true;
          }
          return false;
        }
      }, "connect", simUrl);
      // The reader has already switched the adb path, so this rerun uses ADB_PATH_31.
      if(needReRun[0]) {
        executeADBCommand(new IConsoleLineReader() {
          @Override
          public boolean readLine(String line) throws BreakException {
            return false;
          }
        }, "connect", simUrl);
      }
      // Reset so the devices listing makes its own decision about a rerun.
      needReRun[0] = false;
      executeADBCommand(new IConsoleLineReader() {
        @Override
        public boolean readLine(String line) throws BreakException {
          if(StringUtil.isNotBlank(line)) {
            if(line.contains("out of date")) {
              LauncherTools.setAdbPath(LauncherTools.ADB_PATH_31);
              needReRun[0] = true;
            }
            // The header line is skipped; every other non-blank line is treated as a device entry.
            if(line.contains("List of devices attached")) {
              return false;
            }
            processMobileMessage(mobileList, line);
          }
          return false;
        }
      }, "devices");
      if(needReRun[0]) {
        executeADBCommand(new IConsoleLineReader() {
          @Override
          public boolean readLine(String line) throws BreakException {
            if(StringUtil.isNotBlank(line)) {
              if(line.contains("List of devices attached")) {
                return false;
              }
              processMobileMessage(mobileList, line);
            }
            return false;
          }
        }, "devices");
      }

    } catch(OperateException e1) {
      e1.printStackTrace();
    }
    return mobileList;
  }

  /**
   * Icon resource path given to every Mobile this class creates.
   */
  private String getIcon() {
    return "/icons/android.png";
  }

  public IProgressMonitor getMonitor() {
    return this.monitor;
  }

  /**
   * Sets the same field as setProgressMonitor.
   */
  public void setMonitor(IProgressMonitor monitor) {
    this.monitor = monitor;
  }

  /**
   * Last app built by getTestApp; setSDcardDir reads it for the www and sitemap probe.
   */
  private Apps currentApp = null;
  /**
   * Notified by the scan job whether devices were found; null means no notification.
   */
  IJobRunnable jobRunnable;
  /**
   * When true, startHBuilderApp prints the no-cache-mode notice.
   */
  private boolean isNeedWarnCache;

  /**
   * Custom base: reads the package name from the zip's AndroidManifest through the external tool,
   * appid and version name from /www/manifest.json, and an inner version from the control xml. It
   * returns null after printing a notice on any failure. Otherwise it returns fixed base apps, one
   * for plain projects and one for isQuickApp or isUniApp projects. Each successful path also sets
   * currentApp.
   */
  public Apps getTestApp(Project project) {
    if(DefaultMobileManager.isCustom()) {
      try {
        File packageFile = DefaultMobileManager.getCustomPackageFile();
        ZipFile zipfile = new ZipFile(packageFile);
        try {
          String packageName = null;
          String appid = null;
          String version = null;
          String androidManifestFileName = "AndroidManifest.xml";
          File file = LauncherTools.getFileByEntryName(androidManifestFileName, zipfile);
          // Returns null when the tool prints no package line, and the Apps is then built with
          // that null id.
          packageName = getPackageName(file);
          String manifestPath = "/www/manifest.json";
          ZipEntry entry = LauncherTools.getZipEntry(zipfile, "", manifestPath);
          if(entry == null) {
            throw new OperateException("无法识别的自定义基座包，可从菜单：运行-真机运行-设置自定义调试基座 进行制作", true, true);
          }
          InputStream input = zipfile.getInputStream(entry);
          String content = IOUtil.read(input);
          JsonElement jsonElement = (new JsonParser()).parse(content);
          JsonObject jsonObiect = jsonElement.getAsJsonObject();
          appid = jsonObiect.get("id").getAsString();

          // The version comes from the nested name: {"version":{"name":"1.0.0"}} gives "1.0.0".
          version = jsonObiect.get("version").getAsJsonObject().get("name").getAsString();

          String innerVer = LauncherTools.getBaseInnerVersion(zipfile, "assets/data/dcloud_control.xml");

          return (currentApp = new Apps(packageName, "io.dcloud.PandoraEntry", appid, project, packageFile.getAbsolutePath(),
              version, innerVer));
        } catch(Exception e) {
          println("无法识别的自定义基座包，可从菜单：运行-真机运行-设置自定义调试基座 进行制作", new OperateException(null));
          e.printStackTrace();
          return null;
        } finally {
          // The zip is closed in finally, including after a return or a caught failure.
          zipfile.close();
        }
      } catch(Throwable e) {
        e.printStackTrace();
        return null;
      }

    } else if((!project.isQuickApp() && !project.isUniApp())) {
      // Plain projects use the bundled ANDROID_BASE package with its recorded versions.
      return (currentApp = new Apps("io.dcloud.HBuilder", "io.dcloud.PandoraEntry", "HBuilder", project,
          LauncherTools.ANDROID_BASE, LauncherTools.ANDROID_BASE_VERSION, LauncherTools.ANDROID_BASE_INNER_VERSION));
    } else {
      // isQuickApp or isUniApp projects use the QUICKAPP_BASE package, the project's own appid and
      // an empty inner version.
      return (currentApp = new Apps("io.dcloud.hbuilderx", "io.dcloud.qapp.QuickAppBaseActivity", project.getAppid(), project,
          LauncherTools.QUICKAPP_BASE, LauncherTools.QUICKAPP_BASE_VERSION, ""));
    }
  }

  /**
   * Runs the bundled JRE, falling back to "java" on the PATH when it is absent, with the manifest
   * tool jar on the extracted manifest. Returns the first value RegularUtils.matchs gives for the
   * package pattern, trimmed, or null if none.
   */
  public String getPackageName(File file) throws IOException {

    String installDir = LanguageServer.installDir;
    String javaPath = "";
    if(PlatformUtil.isWindows()) {
      javaPath = new StringBuilder(String.valueOf(installDir)).append("/plugins/jre/bin/java.exe").toString();
    } else {
      javaPath = new StringBuilder(String.valueOf(installDir)).append("/plugins/jre/Contents/Home/bin/java").toString();
    }
    File jfile = new File(javaPath);
    if(!jfile.exists()) {
      javaPath = "java";
    }
    // The tool's stderr is merged into its stdout, so error text is scanned too and simply fails
    // to match.
    ProcessBuilder pb = new ProcessBuilder(javaPath, "-jar", LauncherTools.ANDROID_MANIFEST_TRANCE_TOOL, file.getAbsolutePath());
    pb.redirectErrorStream(true);
    BufferedReader reader = null;
    Process process = null;
    InputStream is = null;
    try {
      process = pb.start();
      process.getOutputStream().flush();
      process.getOutputStream().close();
      is = process.getInputStream();
      reader = new BufferedReader(new InputStreamReader(is));
      String line = null;
      // Accepts either quote around the value with optional spaces around '=', so package = "p.q"
      // yields p.q.
      String reg = "package[\\s]*=[\\s]*[\"|']([^\"]*)[\"|']";
      while((line = reader.readLine()) != null) {
        if(StringUtil.isNotBlank(line)) {
          String[] values = RegularUtils.matchs(reg, line);
          if(values != null && values.length > 0) {
            return values[0].trim();
          }
        }
      }
    } catch(Exception e) {
      e.printStackTrace();
    } finally {
      close(reader, process, is);
    }

    return null;
  }

  /**
   * Same field as setMonitor; both entry points lead to one monitor.
   */
  public void setProgressMonitor(IProgressMonitor monitor) {
    this.monitor = monitor;
  }

  /**
   * Mutable holder that lets anonymous readers hand back a value, the object counterpart of the
   * one-element arrays.
   */
  class PrimitiveValue<T> {
    public PrimitiveValue(T defaultValue) {
      this.value = defaultValue;
    }

    private T value = null;

    public T getValue() {
      return value;
    }

    public void setValue(T value) {
      this.value = value;
    }
  }

  /**
   * Removes the target under the resource directory with rm -r, after dropping a leading slash,
   * and then sends an update covering the resource's references.
   */
  @Override
  public void deleteResource(Apps app, String resourceRefPath, String targetPath) throws OperateException {
    final String wwwroot = getWWWROOTDir(app);
    if(targetPath.startsWith("/")) {
      targetPath = targetPath.substring(1);
    }
    executeADBCommand(new IConsoleLineReader() {
      @Override
      public boolean readLine(String line) {
        if(line.indexOf("failed") > -1) {
          println(line, new OperateException(line, true));
        } else {
          println(line, null);
        }
        return false;
      }
    }, "-s", targetMobile.getName(), "shell", "rm", "-r", wwwroot + targetPath);

    sendFlushCommand(app, resourceRefPath, targetPath);

  }

  /**
   * References come from HMobileDeviceLauncher.getFileReference only when a resource path is
   * given; otherwise null is passed and only the target path is updated.
   */
  public void sendFlushCommand(final Apps app, String resourcePath, String targetPath) throws OperateException {
    Set<String> refrences = null;
    if(StringUtil.isNotBlank(resourcePath)) {
      refrences = HMobileDeviceLauncher.getFileReference(app.getProject(), resourcePath);
    }
    sendFlushCommand(app, targetPath, refrences);
  }

  /**
   * Non-empty references replace the target path: {"a.html", "b.html"} sends "snc:update
   * a.html|b.html", in the set's iteration order. With none, "css/a.css" sends "snc:update
   * css/a.css".
   */
  public void sendFlushCommand(final Apps app, String targetPath, Set<String> refrences) throws OperateException {
    if(refrences != null && !refrences.isEmpty()) {
      StringBuffer sb = new StringBuffer();
      for(String refrence : refrences) {
        sb.append(refrence);
        sb.append("|");
      }
      if(StringUtil.isNotBlank(sb.toString())) {
        targetPath = sb.toString();
        if(targetPath.endsWith("|")) {
          targetPath = targetPath.substring(0, targetPath.length() - 1);
        }

        if(targetPath.startsWith("|")) {
          targetPath = targetPath.substring(1);
        }

      }

    }
    sendFlushCommand(MessageFormat.format(UPDATE_SINGLE_FILE_PATTERN, targetPath), true, app);
  }

  /**
   * Plain projects use "<sdcard>/Android/data/<id>/apps/<appid>/www/"; isQuickApp or isUniApp
   * projects use ".../quickApps/<appid>/". Both end with '/', so callers append relative paths
   * directly.
   */
  public String getWWWROOTDir(Apps app) {
    if(!app.getProject().isQuickApp() && !app.getProject().isUniApp()) {
      return getSdcardDir() + "/Android/data/" + app.getId() + "/apps/" + app.getAppid() + "/www/";
    } else {
      System.out.println(getSdcardDir() + "/Android/data/" + app.getId() + "/quickApps/" + app.getAppid() + "/");
      return getSdcardDir() + "/Android/data/" + app.getId() + "/quickApps/" + app.getAppid() + "/";
    }
  }

  public void setJobRunnable(IJobRunnable jobRunnable) {
    this.jobRunnable = jobRunnable;
  }

  /**
   * The serial is the first tab field and is taken only when a line has at least two fields:
   * "emulator-5554\tdevice" gives "emulator-5554". Each device found triggers a property lookup
   * before the next line is read.
   */
  public void processMobileMessage(final List<Mobile> mobileList, String line) {
    /**
     * 从adb devices输出的一行中解析序列号和型号，序列号作为设备标识
     */
    String mModel = "";
    String sNO = "";
    String[] values = RegularUtils.matchs(modelReg, line);
    if(values != null && values.length > 0) {
      mModel = values[0].trim();
    }
    // A header or other one-field line leaves sNO empty, so no Mobile is created.
    String results[] = line.split("\t");
    if(results != null && results.length > 1) {
      sNO = results[0];
    }
    if(StringUtil.isNotEmpty(sNO)) {
      final Mobile mobile = new Mobile(sNO, this.getIcon());
      mobile.setPlatform(Platform.ANDROID);
      mobile.setUuid(sNO);
      mobileList.add(mobile);
      getMobileModelBySerialNum(sNO, mModel, mobile);
    }
  }

  /**
   * Reads build.prop with one quoted shell command and parses model, incremental version and brand
   * from "key=value" lines; checkVersion later uses the brand and version. A blank model falls
   * back to the mModel from the device line.
   */
  private void getMobileModelBySerialNum(String serialNum, final String mModel, final Mobile mobile) {
    try {
      executeADBCommand(new IConsoleLineReader() {
        public boolean readLine(String line) throws BreakException {
          if(StringUtil.isBlank(line)) {
            return false;
          }
          line = line.trim();
          if(line.startsWith("ro.product.model")) {
            String model = getArrayValue(line);
            mobile.setModel(StringUtil.isNotBlank(model) ? model : mModel);
          }

          if(line.startsWith("ro.build.version.incremental")) {
            String version = getArrayValue(line);
            mobile.setVersion(version);
          }

          if(line.startsWith("ro.product.brand")) {
            String brand = getArrayValue(line);
            mobile.setBrand(brand);
          }

          return false;
        }
      }, "-s", serialNum, "shell", "\"cat /system/build.prop | grep -E 'product|ro.build.version.release|ro.build.version.incremental'\"");
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Value of a line with exactly one '=': "ro.product.model=X1" gives "X1", while "a=b=c" and "a="
   * give null.
   */
  private String getArrayValue(String line) {
    String[] ss = line.split("=");
    if(ss.length != 2) {
      return null;
    }
    return ss[1];
  }

  public void processAppStreamJSonLine(final Project project, String line) {
  }

  /**
   * Pulls a device file into at.getFileDir() as "<appid><extension>": "/x/a/b.wgt" with appid "A1"
   * becomes "A1.wgt". If that leaves no file, it pulls again from the sdcard directory plus the
   * part from "Android" on. A blank filePath returns null.
   */
  public File pullUpdateFile(IAutoTransfor at, String filePath, String appid) throws OperateException {
    String path = at.getFileDir();
    File file = new File(path);
    if(!file.exists() || !file.isDirectory()) {
      file.mkdirs();
    }
    if(StringUtil.isNotBlank(filePath)) {
      // The extension runs from the last '.' to the end, dot included.
      int index = filePath.lastIndexOf(".");
      String extend = filePath.substring(index);
      file = new File(file, new StringBuilder(String.valueOf(appid)).append(extend).toString());
      executeADBCommand(new IConsoleLineReader() {
        public boolean readLine(String line) throws BreakException, OperateException {
          return false;
        }
      }, "pull", filePath, file.getAbsolutePath());
      // The retry rebuilds the path: "/storage/x/Android/data/f.wgt" becomes
      // "<sdcard>/Android/data/f.wgt".
      if(file == null || !file.exists()) {
        String sdcardDir = getSdcardDir() + "/";
        filePath = sdcardDir + filePath.substring(filePath.indexOf("Android"));
        executeADBCommand(new IConsoleLineReader() {
          public boolean readLine(String line) throws BreakException, OperateException {
            return false;
          }
        }, "pull", filePath, file.getAbsolutePath());
      }
    } else {
      file = null;
    }

    return file;
  }

  public boolean isNeedWarnCache() {
    return isNeedWarnCache;
  }

  public void setNeedWarnCache(boolean b) {
    isNeedWarnCache = b;
  }

  /**
   * Pings each address three times from the device. Any reply line containing "bytes from" and
   * "ms" stores that address in LauncherRequest.NATIVE_IP. Every address is still tried, so the
   * last reachable one wins, and NATIVE_IP is returned as it stands afterwards.
   */
  @Override
  public String testIp(List<String> ips) throws OperateException {
    for(final String ip : ips) {
      println("正在检查当前设备是否可以通过网络连接" + ip, null);
      executeADBCommand(new IConsoleLineReader() {
        public boolean readLine(String line) throws BreakException, OperateException {
          System.out.println(line);
          // Returning true only sets the run's result; ping keeps running to its end, and
          // cancelling the monitor breaks out quietly.
          if(!StringUtil.isBlank(line) && line.indexOf("bytes from") > 0 && line.indexOf("ms") > 0) {
            LauncherRequest.NATIVE_IP = ip;
            return true;
          }
          if(isExited()) {
            throw new BreakException();
          }
          return false;
        }
      }, "-s", targetMobile.getName(), "shell", "ping", "-c", "3", ip);
    }
    return LauncherRequest.NATIVE_IP;
  }
  
  /**
   * Starts the app in remote-debug mode through the proxy address and opens the debugging
   * perspective if ps shows it running.
   */
  public void debugApplication(Apps app,String proxyip) throws OperateException {
    setTaskName("正在启动调试应用..."); 
    boolean isStarted = debugHBuilderApp(app, true,proxyip);
    if(isStarted) {
      HMobileDeviceLauncher.openPerspective();
    }
  }

  /**
   * Delegates to the reference-aware sendFlushCommand; errors caught as Exception are printed, not
   * passed on.
   */
  @Override
  public void wirteRefreshFile(Apps app, String targetPath, Set<String> refrences) throws OperateException {
    try {
      sendFlushCommand(app, targetPath, refrences);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
}

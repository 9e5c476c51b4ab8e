/*
 * Tests the device launcher through RPCHandler against scripts that play adb and the device,
 * checking the files those scripts keep under STATE. startServer clears STATE, points the server
 * at the install folder and a temporary app data folder, picks a free base port, writes a small
 * project and starts the launcher. Tests run in name order and build on each other: each run is
 * preceded by setLaunchId and opens a Console to catch frames, stopDevice ends it, and j_ closes
 * adb last. The shared console field always holds the client of the latest run.
 */
package com.prirovio.launcher.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.prirovio.console.core.ConsoleLauncher;
import com.prirovio.console.core.ConsoleThreadStartup;
import com.prirovio.core.Platform;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.RPCHandler;
import com.prirovio.launcher.core.android.AndroidLauncher;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.tools.LauncherTools;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Drives running on a device through RPCHandler, with the device and adb played by the adb stand-in
 * under stubs/install (its device state folder is given at the top of that script). The tests share
 * one device and one adb server and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherRequestsTest {

	/**
	 * The serial the scripts report. Every request uses it as its uuid.
	 */
	private static final String SERIAL = "STANDIN1";
	private static final File INSTALL = new File("stubs/install").getAbsoluteFile();
	private static final File LD = new File(INSTALL, "plugins/launcher");
	/**
	 * Must be the folder the adb script writes to. It comes from ADB_STANDIN_STATE, otherwise
	 * TMPDIR or /tmp plus adb-standin.
	 */
	private static final File STATE = new File(System.getenv("ADB_STANDIN_STATE") != null ? System.getenv("ADB_STANDIN_STATE")
			: (System.getenv("TMPDIR") != null ? System.getenv("TMPDIR") : "/tmp") + "/adb-standin");
	/**
	 * Relative to STATE, this is where pushed app files land on the device.
	 */
	private static final String WWW = "fs/sdcard/Android/data/" + Apps.ANDROID_ID + "/apps/" + Apps.APPID + "/www/";
	private static File project;

	@BeforeClass
	public static void startServer() throws Exception {
		// Starts from an empty device state, so files from earlier runs do not affect the checks.
		FileUtils.deleteQuietly(STATE);
		LanguageServer.installDir = INSTALL.getPath();
		LanguageServer.appDataDir = Files.createTempDirectory("appdata").toString();
		// The app's socket is forwarded from a free local port, so that runs on one machine reach
		// only their own app
		try (ServerSocket free = new ServerSocket(0)) {
			// Port 0 lets the system pick a free port. The socket is closed before the launcher
			// binds that port.
			AndroidLauncher.BASE_PORT = free.getLocalPort();
		}
		project = Files.createTempDirectory("app").toFile();
		FileUtils.writeStringToFile(new File(project, "manifest.json"),
				"{\"name\":\"Demo\",\"id\":\"H5DEMO\",\"version\":{\"name\":\"1.0\",\"code\":\"1\"},\"launch_path\":\"index.html\","
						+ "\"plus\":{\"distribute\":{\"icons\":{\"ios\":{},\"android\":{}},\"apple\":{},\"google\":{},\"splashscreen\":{},\"plugins\":{}}}}",
				StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(project, "index.html"), "<script src=\"app.js\"></script>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(project, "app.js"), "console.log('a');", StandardCharsets.UTF_8);
		LanguageServer.initLauncher();
		// Waits until the launcher knows the device with SERIAL.
		waitFor("设备已登记", () -> LauncherCore.getMobile(Platform.ANDROID, SERIAL) != null);
	}

	@Test
	public void a_getMobileListListsTheDevice() throws Exception {
		Response resp = call("launcher/getMobileList", "{}");
		assertEquals(200, resp.status);
		assertTrue(resp.jsonBody, resp.jsonBody.contains("\"uuid\":\"" + SERIAL + "\"") && resp.jsonBody.contains("Standin Phone"));
	}

	@Test
	public void b_getBaseVersionReadsVersionTxt() throws Exception {
		Response resp = call("launcher/getBaseVersion", "{}");
		// The reply's android value must equal android_version in base/version.txt.
		assertEquals(baseVersion(), new Gson().fromJson(resp.jsonBody, Map.class).get("android"));
	}

	@Test
	public void c_runDeviceInstallsPushesStartsAndLogs() throws Exception {
		call("launcher/setLaunchId", request(SERIAL));
		// The console is opened before runDevice, so frames sent during the run are captured.
		console = new Console();
		call("launcher/runDevice", request(SERIAL));
		assertTrue(read("packages.json").contains(Apps.ANDROID_ID));
		assertTrue(new File(STATE, WWW + "index.html").isFile());
		assertEquals("console.log('a');", FileUtils.readFileToString(new File(STATE, WWW + "app.js"), StandardCharsets.UTF_8));
		// The running file names the package that was started.
		assertEquals(Apps.ANDROID_ID, read("running").trim());
		// The device path maps back to app.js through the map the nview stand-in reported
		appendLog("I/console( 4567): [LOG] hello\nI/console( 4567): [ERROR] boom at file:///sdcard/www/app.js:1\n");
		console.waitFor(" hello");
		// The device path in the error line is shown as app.js:1.
		console.waitFor(ConsoleLauncher.CONSOLE_ERROR + " boom at app.js:1");
	}

	@Test
	public void d_fileChangedPushesTheFile() throws Exception {
		File js = new File(project, "app.js");
		FileUtils.writeStringToFile(js, "console.log('b');", StandardCharsets.UTF_8);
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("projectPath", project.getPath());
		req.put("projectNatureId", "Wap2App");
		req.put("files", new String[] { js.getPath() });
		call("project/filechanged", new Gson().toJson(req));
		// The push has finished by the time the call returns, so the content is checked without
		// waiting.
		assertEquals("console.log('b');", FileUtils.readFileToString(new File(STATE, WWW + "app.js"), StandardCharsets.UTF_8));
		// A Wap2App script's push ends with the manifest pushed again and the app told to restart
		waitFor("应用收到重启命令", () -> read("app-socket.log").contains("snc:script restart"));
	}

	@Test
	public void e_stopDeviceEndsTheConsoleAndLogcat() throws Exception {
		call("launcher/stopDevice", request(SERIAL));
		console.waitFor(ConsoleLauncher.EXIT_COMMAND);
		waitFor("设备上的logcat被结束", () -> read("logcat.pids").trim().isEmpty());
		// Stopping also removes the serial from LanguageServer.launchers.
		assertFalse(LanguageServer.launchers.containsKey(SERIAL));
	}

	@Test
	public void ea_runDeviceWithACustomBase() throws Exception {
		// A copy of the bundled base apk under another name shows that androidBasePath is
		// honoured.
		File base = new File(Files.createTempDirectory("base").toFile(), "custom.apk");
		FileUtils.copyFile(new File(LD, "base/android_base.apk"), base);
		Map<String, Object> req = new Gson().fromJson(request(SERIAL), Map.class);
		req.put("androidBasePath", base.getPath());
		req.put("projectNatureId", "App");
		// The base app and its data are gone from the device: the custom base is installed, and the
		// App project pushed and started
		FileUtils.writeStringToFile(new File(STATE, "packages.json"), "{}", StandardCharsets.UTF_8);
		// With packages.json emptied and www deleted, the run must install the base and push the
		// files again.
		FileUtils.deleteQuietly(new File(STATE, WWW));
		call("launcher/setLaunchId", request(SERIAL));
		console = new Console();
		call("launcher/runDevice", new Gson().toJson(req));
		// The install command names the custom apk path.
		assertTrue(read("commands.log").contains(" install -r " + base.getPath()));
		assertTrue(new File(STATE, WWW + "index.html").isFile());
		console.waitFor(ConsoleLauncher.CONSOLE_ERROR + "应用【Demo】已启动...");
		call("launcher/stopDevice", request(SERIAL));
		console.waitFor(ConsoleLauncher.EXIT_COMMAND);
	}

	@Test
	public void f_testIPPingsFromTheDevice() throws Exception {
		call("launcher/setLaunchId", request(SERIAL));
		Map<String, Object> req = new Gson().fromJson(request(SERIAL), Map.class);
		// The reply names the first address as native_ip. The command log shows a ping from the
		// device to the second.
		req.put("ips", Arrays.asList("127.0.0.1", "192.0.2.1"));
		Response resp = call("launcher/testIP", new Gson().toJson(req));
		assertEquals("{\"native_ip\":\"127.0.0.1\"}", resp.jsonBody);
		assertTrue(read("commands.log").contains("shell ping -c 3 192.0.2.1"));
	}

	@Test
	public void g_getRemoteDebugObjectReadsTheWebView() throws Exception {
		Response resp = call("launcher/getRemoteDebugObject", request(SERIAL));
		assertEquals(200, resp.status);
		// The reply includes the page path, the app name and a DevTools inspector address.
		assertTrue(resp.jsonBody, resp.jsonBody.contains("\"filePath\":\"index.html\"") && resp.jsonBody.contains("\"appName\":\"Demo\"")
				&& resp.jsonBody.contains("chrome-devtools://devtools/bundled/inspector.html?ws"));
	}

	@Test
	public void h_setADBAndPortSwitchesAdb() throws Exception {
		File other = new File(Files.createTempDirectory("adb2").toFile(), "adb");
		FileUtils.copyFile(new File(LD, "tools/adbs/adb"), other);
		// The copy is marked executable so the launcher can run it as adb.
		other.setExecutable(true);
		Map<String, String> req = Collections.singletonMap("adbPath", other.getPath());
		call("launcher/setADBAndPort", new Gson().toJson(req));
		assertEquals(other.getPath(), LauncherTools.ADB_PATH);
		call("launcher/getMobileList", new Gson().toJson(req));
		// The command log tags each command with the adb path that ran it.
		waitFor("新adb检测设备", () -> read("commands.log").contains("[" + other.getPath() + "] devices"));
		call("launcher/setADBAndPort", "{}");
		// An empty body resets ADB_PATH to the bundled adb.
		assertEquals(new File(LD, "tools/adbs/adb").getPath(), LauncherTools.ADB_PATH);
	}

	@Test
	public void i_unpluggedDeviceEndsTheRunAndIsReported() throws Exception {
		call("launcher/setLaunchId", request(SERIAL));
		console = new Console();
		call("launcher/runDevice", request(SERIAL));
		waitFor("设备上的logcat已运行", () -> !read("logcat.pids").trim().isEmpty());
		// Emptying the devices file unplugs the device while logcat is running.
		FileUtils.writeStringToFile(new File(STATE, "devices"), "", StandardCharsets.UTF_8);
		console.waitFor(ConsoleLauncher.EXIT_COMMAND);
		assertNull(LauncherCore.getMobile(Platform.ANDROID, SERIAL));
		call("launcher/setLaunchId", request(SERIAL));
		console = new Console();
		call("launcher/runDevice", request(SERIAL));
		// A second run on the unplugged device reports a message and then exits.
		console.waitFor(ConsoleLauncher.CONSOLE_ERROR + "此设备已断开连接，请确认");
		console.waitFor(ConsoleLauncher.EXIT_COMMAND);
	}

	@Test
	public void j_serverCloseStopsAdb() throws Exception {
		// The adb server is up before the exit.
		assertFalse(read("server").trim().isEmpty());
		ADBExitListener.exit();
		assertTrue(read("commands.log").contains("] kill-server"));
		// the device plug/unplug listener is removed, so the adb server is not started again
		Thread.sleep(1500);
		// After 1.5 seconds the server file must still be empty, which shows nothing restarted it.
		assertTrue(read("server").trim().isEmpty());
	}

	/**
	 * Replaced before each runDevice, and read by the tests that follow it.
	 */
	private static Console console;

	/**
	 * Run console client: connects to the console port as ConsoleLauncher does and reads one
	 * readUTF at a time.
	 */
	private static class Console extends Thread {
		/**
		 * Synchronized because the reader thread adds frames while the test thread checks them.
		 */
		final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
		final Socket socket;

		Console() throws Exception {
			socket = new Socket("127.0.0.1", ConsoleThreadStartup.randomPort);
			// A daemon thread, so its blocking readUTF does not keep the JVM alive.
			setDaemon(true);
			start();
		}

		/**
		 * The loop ends on any exception, such as end of stream when the server closes the socket.
		 */
		public void run() {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				while (true) {
					frames.add(in.readUTF());
				}
			} catch (Exception e) {
			}
		}

		void waitFor(final String frame) throws Exception {
			// The timeout message lists the frames received so far.
			LauncherRequestsTest.waitFor(frame + " in " + frames, () -> frames.contains(frame));
		}
	}

	/**
	 * Builds a Wap2App request for the project. Tests that need other fields decode it to a Map
	 * and override them.
	 */
	private static String request(String uuid) {
		Map<String, String> req = new HashMap<String, String>();
		req.put("uuid", uuid);
		req.put("platform", "android");
		req.put("projectPath", project.getPath());
		req.put("projectNatureId", "Wap2App");
		req.put("appName", "Demo");
		req.put("nodePath", new File(INSTALL, "plugins/node/node").getPath());
		return new Gson().toJson(req);
	}

	/**
	 * Unlike call in JSJobsTest, this returns the Response without checking its status.
	 */
	private static Response call(String method, String body) throws Exception {
		Request request = new Request();
		request.uuid = "t";
		request.serviceName = method;
		request.jsonBody = body;
		return new RPCHandler().execute(request);
	}

	private static String baseVersion() throws Exception {
		Properties versions = new Properties();
		try (FileInputStream in = new FileInputStream(new File(LD, "base/version.txt"))) {
			versions.load(in);
		}
		return versions.getProperty("android_version");
	}

	/**
	 * A missing state file reads as an empty string, so the conditions above can poll before the
	 * scripts create it.
	 */
	private static String read(String name) throws Exception {
		File file = new File(STATE, name);
		return file.exists() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : "";
	}

	private static void appendLog(String lines) throws Exception {
		// The final true appends, so the log keeps earlier lines.
		FileUtils.writeStringToFile(new File(STATE, "logcat.log"), lines, StandardCharsets.UTF_8, true);
	}

	/**
	 * Polls up to 100 times, 100 ms apart, for about 10 seconds, then asserts once more with what
	 * in the failure message.
	 */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue("等待超时：" + what, condition.call());
	}
}

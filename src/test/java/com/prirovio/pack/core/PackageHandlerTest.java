/*
 * Packaging, validation and export jobs are driven end to end through RPCHandler with a Request
 * whose serviceName picks the job and whose jsonBody carries the arguments, as the thrift service
 * sends them. Each test starts from a fresh temporary project holding manifest.json, index.html
 * and a 4x4 PNG icon. The body() helper adds the project path and a second copy of the manifest
 * under "manifast", so a test can change the editor's copy apart from the one on disk. Results
 * come back as JSON with "result" on success or "error" on failure. Built .wgt packages land in
 * the JVM temp directory and are deleted after each test.
 */
package com.prirovio.pack.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.language.RPCHandler;
import com.prirovio.launcher.tools.LauncherTools;
import com.prirovio.thrift.Request;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * package/* tasks, run through RPCHandler the way the thrift service calls them
 */
public class PackageHandlerTest {

	/**
	 * Written with single quotes so it needs no escaping; every use swaps them for double quotes
	 * before parsing or writing. The id "packtest" becomes the top folder inside each package and
	 * the prefix of each .wgt file name.
	 */
	private static final String MANIFEST = "{'id':'packtest','name':'Pack','version':{'name':'1.0','code':'100'},"
			+ "'launch_path':'index.html','permissions':{},'plus':{'distribute':{'orientation':['portrait-primary'],"
			+ "'apple':{'devices':'iphone'},'google':{'permissions':[]},'icons':{'ios':{'appstore':'icon.png'},"
			+ "'android':{'hdpi':'icon.png','xhdpi':'icon.png','xxhdpi':'icon.png','xxxhdpi':'icon.png'}}}}}";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File project;

	@Before
	public void makeProject() throws Exception {
		project = tmp.newFolder("proj");
		// The on-disk manifest must be real JSON, so the single quotes become double quotes; a
		// pasted value that itself held a single quote would be corrupted.
		write("manifest.json", MANIFEST.replace('\'', '"'));
		write("index.html", "<html></html>");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(project, "icon.png"));
	}

	@After
	public void deletePackages() {
		// Packages are written to the JVM temp directory, not to the TemporaryFolder, so they are
		// removed here by their id prefix and .wgt suffix.
		for (File wgt : new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("packtest") && n.endsWith(".wgt"))) {
			wgt.delete();
		}
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(project, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject json(String text) {
		return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
	}

	/** Request body: the given fields plus project and the editor's manifest */
	private JsonObject body(String fields) {
		JsonObject body = json(fields);
		body.addProperty("project", project.getAbsolutePath());
		// The handler is given the manifest twice, once on disk and once under the "manifast" key
		// of the body; tests that change only this copy test the editor's version.
		body.add("manifast", json(MANIFEST));
		return body;
	}

	private static JsonObject call(String method, Object body) throws Exception {
		Request request = new Request();
		request.serviceName = method;
		request.jsonBody = body.toString();
		// RPCHandler answers with a Request whose jsonBody is the reply; it is parsed as an object
		// so tests can read "result" or "error".
		return JsonParser.parseString(new RPCHandler().execute(request).jsonBody).getAsJsonObject();
	}

	private static JsonObject manifestIn(ZipFile zip) throws Exception {
		return JsonParser.parseString(IOUtils.toString(zip.getInputStream(zip.getEntry("packtest/manifest.json")), StandardCharsets.UTF_8))
				.getAsJsonObject().getAsJsonObject("plus").getAsJsonObject("distribute");
	}

	private void keytool(String... args) throws Exception {
		// Four fixed leading elements (the JDK keytool, the store password flag and value, and
		// -noprompt) come before the caller's arguments, so ten arguments give a 14-element
		// command.
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + "/bin/keytool";
		command[1] = "-storepass";
		command[2] = "secret1";
		command[3] = "-noprompt";
		System.arraycopy(args, 0, command, 4, args.length);
		// Runs in the temporary root so relative key store and certificate names resolve there; a
		// non-zero exit fails the test at once.
		assertEquals(0, new ProcessBuilder(command).directory(tmp.getRoot()).inheritIO().start().waitFor());
	}

	private File keyStore(String name, String alias) throws Exception {
		// Creates an EC key pair under the given alias; the validate test later passes this same
		// store password as the certificate password.
		keytool("-genkeypair", "-keystore", name, "-alias", alias, "-keyalg", "EC", "-dname", "CN=" + alias);
		return new File(tmp.getRoot(), name);
	}

	@Test
	public void makesWgtForAndroidTestAndIOS() throws Exception {
		// The android-test platform makes the packaged manifest use the built-in test keystore and
		// the given package name, and copies each Android icon into .manifest under a name made
		// from platform and density.
		JsonObject android = call("package/make", body("{'platforms':['android-test'],'androidPackageName':'com.test.pack'}"));
		try (ZipFile zip = new ZipFile(android.get("result").getAsString())) {
			assertNotNull(zip.getEntry("packtest/index.html"));
			assertNotNull(zip.getEntry("packtest/.manifest/icon-android-hdpi.png"));
			JsonObject distribute = manifestIn(zip);
			assertEquals("html5plus://test", distribute.getAsJsonObject("google").get("keystore").getAsString());
			assertEquals("com.test.pack", distribute.getAsJsonObject("google").get("packagename").getAsString());
			assertEquals("icon-android-hdpi.png", distribute.getAsJsonObject("icons").getAsJsonObject("android").get("hdpi").getAsString());
		}

		write("profile.mobileprovision", "profile");
		// The profile is named relative to the project, while the certificate is an empty file
		// given by absolute path; packaging copies both into .manifest under fixed names.
		JsonObject ios = body("{'platforms':['ios-appstore'],'iosAppID':'com.test.pack','iosProfile':'profile.mobileprovision','iphoneEnable':true}");
		ios.addProperty("iosCert", tmp.newFile("cert.p12").getAbsolutePath());
		try (ZipFile zip = new ZipFile(call("package/make", ios).get("result").getAsString())) {
			assertNotNull(zip.getEntry("packtest/.manifest/apple-private.p12"));
			assertNotNull(zip.getEntry("packtest/.manifest/apple-mobileprovision.mobileprovision"));
			assertNotNull(zip.getEntry("packtest/.manifest/appstore.png"));
			JsonObject apple = manifestIn(zip).getAsJsonObject("apple");
			// The whole apple object is compared, so the packaged section must hold exactly these
			// four keys and nothing more.
			assertEquals(json("{'appid':'com.test.pack','mobileprovision':'apple-mobileprovision.mobileprovision',"
					+ "'p12':'apple-private.p12','devices':'iphone'}"), apple);
		}
	}

	@Test
	public void makesWgtWithAndroidIconsOnly() throws Exception {
		JsonObject body = body("{'platforms':['android-test']}");
		// Dropping the iOS icons from the editor's copy and then writing it to disk keeps both
		// manifest copies the same, so the package must not invent an ios entry.
		body.getAsJsonObject("manifast").getAsJsonObject("plus").getAsJsonObject("distribute").getAsJsonObject("icons").remove("ios");
		write("manifest.json", body.get("manifast").toString());
		try (ZipFile zip = new ZipFile(call("package/make", body).get("result").getAsString())) {
			assertFalse(manifestIn(zip).getAsJsonObject("icons").has("ios"));
		}
	}

	@Test
	public void refusesOversizedPackageAndFullWidthFileName() throws Exception {
		// 41 << 20 is 42,991,616 bytes, just over the 40 MiB limit; seeded random bytes barely
		// compress, so the file stays oversized even if zipped size is counted.
		byte[] big = new byte[41 << 20];
		new Random(1).nextBytes(big);
		Files.write(new File(project, "big.bin").toPath(), big);
		assertEquals("App包大小不可超过40M，请清除项目下无用文件再重试；如需超限打包，请联系contact@vendor.example",
				call("package/make", body("{'platforms':['android-test']}")).get("error").getAsString());
		new File(project, "big.bin").delete();

		// The rest needs a file name with a CJK character, so it is skipped where the platform
		// file-name encoding cannot store one.
		Assume.assumeTrue(Charset.forName(System.getProperty("sun.jnu.encoding")).newEncoder().canEncode('页'));
		// a hidden entry is skipped, so its name is not checked
		write(".页面", "");
		assertTrue(call("package/make", body("{'platforms':['android-test']}")).has("result"));
		write("页面.html", "");
		assertEquals("App打包时，项目中文件名不能含有中文或全角字符，请确认。\r\n   文件路径：/页面.html",
				call("package/make", body("{'platforms':['android-test']}")).get("error").getAsString());
	}

	@Test
	public void validatesManifestAndCertificates() throws Exception {
		// Correct alias and password give an empty result object, meaning no field failed.
		JsonObject good = body("{'androidEnable':true,'androidCertEnable':true,'androidCertAlias':'k1','androidCertPassword':'secret1'}");
		good.addProperty("androidCertfile", keyStore("android.keystore", "k1").getAbsolutePath());
		assertEquals(new JsonObject(), call("package/validate", good).get("result"));

		JsonObject bad = good.deepCopy();
		JsonObject manifest = bad.getAsJsonObject("manifast");
		// Three separate faults in one body: a missing name is reported with a JSON null, a
		// non-integer version code and an icon path that is not a real PNG each get their own
		// message.
		manifest.remove("name");
		manifest.getAsJsonObject("version").addProperty("code", "1.x");
		manifest.getAsJsonObject("plus").getAsJsonObject("distribute").getAsJsonObject("icons").getAsJsonObject("android").addProperty("hdpi", "bad.png");
		write("bad.png", "not a png");
		assertEquals(json("{'manifest.name':null,'manifest.version.code':'必须是整数',"
				+ "'manifest.plus.distribute.icons.android.hdpi':'不是合法的png文件，请检查是否为后缀名修改为.png的非png文件'}"),
				call("package/validate", bad).get("result"));

		// Only one certificate field is wrong at a time, so each reply holds a single key: first
		// the password, then an alias that does not exist in the store.
		good.addProperty("androidCertPassword", "wrong");
		assertEquals(json("{'manifest.plus.distribute.google.password':'私钥密码不正确 '}"), call("package/validate", good).get("result"));
		good.addProperty("androidCertPassword", "secret1");
		good.addProperty("androidCertAlias", "k2");
		assertEquals(json("{'manifest.plus.distribute.google.aliasname':'证书别名不正确'}"), call("package/validate", good).get("result"));

		// the certificate in the profile comes from another key store
		keyStore("other.p12", "o");
		// The profile's DeveloperCertificates entry is the Base64 DER certificate of a different
		// key store, so it cannot match the key in ios.p12 and both the p12 and the profile fields
		// report the mismatch.
		keytool("-exportcert", "-keystore", "other.p12", "-alias", "o", "-file", "other.cer");
		File cer = new File(tmp.getRoot(), "other.cer");
		write("app.mobileprovision", "<?xml version=\"1.0\"?><plist version=\"1.0\"><dict><key>Entitlements</key><dict>"
				+ "<key>application-identifier</key><string>TEAM.com.test.pack</string></dict><key>DeveloperCertificates</key>"
				+ "<array><data>" + Base64.getEncoder().encodeToString(Files.readAllBytes(cer.toPath())) + "</data></array></dict></plist>");
		JsonObject ios = body("{'iosEnable':true,'iosCertEnable':true,'iphoneEnable':true,'iosAppID':'com.test.pack','iosCertPassword':'secret1'}");
		ios.addProperty("iosCertfile", keyStore("ios.p12", "i").getAbsolutePath());
		ios.addProperty("iosProfile", new File(project, "app.mobileprovision").getAbsolutePath());
		assertEquals(json("{'manifest.plus.distribute.apple.p12':'profile文件与私钥证书文件不匹配',"
				+ "'manifest.plus.distribute.apple.mobileprovision':'profile文件与私钥证书文件不匹配'}"), call("package/validate", ios).get("result"));
	}

	@Test
	public void reportsModuleWithoutItsAndroidPermission() throws Exception {
		// Declaring the Maps module while granting only coarse location leaves fine location
		// missing; the reply key is the permissions path with the whole missing tag appended.
		JsonObject body = body("{'androidEnable':true}");
		JsonObject manifest = body.getAsJsonObject("manifast");
		manifest.add("permissions", json("{'Maps':{}}"));
		manifest.getAsJsonObject("plus").getAsJsonObject("distribute").getAsJsonObject("google").getAsJsonArray("permissions")
				.add("<uses-permission android:name=\"android.permission.ACCESS_COARSE_LOCATION\"/>");
		JsonObject expected = new JsonObject();
		expected.addProperty("manifest.plus.distribute.google.permissions.<uses-permission android:name=\"android.permission.ACCESS_FINE_LOCATION\"/>",
				"Maps(地图) 模块某些API缺少此权限无法使用");
		assertEquals(expected, call("package/validatePermission", body).get("result"));
	}

	@Test
	public void exportsProcessedWap2AppProject() throws Exception {
		File launcherDir = LauncherTools.LAUNCHER_DIR;
		String nodePath = LauncherTools.NODE_PATH;
		// Points the launcher directory at the stub tree under the working directory; the finally
		// block puts both static fields back even when an assertion fails.
		LauncherTools.LAUNCHER_DIR = new File("stubs/install/plugins/launcher").getAbsoluteFile();
		try {
			write("packtest.append.css", "body{}");
			File out = tmp.newFolder("out");
			// A file already in the output folder checks that export writes into the folder
			// without clearing it first.
			Files.write(new File(out, "keep.txt").toPath(), new byte[0]);
			JsonObject body = json("{'appid':'packtest','nature':'Wap2App'}");
			body.addProperty("project", project.getAbsolutePath());
			body.addProperty("exportCodeDir", out.getAbsolutePath());
			body.addProperty("nodePath", new File("stubs/install/plugins/node/node").getAbsolutePath());
			assertEquals(out.getAbsolutePath(), call("package/export", body).get("result").getAsString());

			// after nview, <appid>.append.css is replaced by server_index_append.css
			assertTrue(new File(out, "index.html").exists() && new File(out, "server_index_append.css").exists() && new File(out, "keep.txt").exists());
			assertFalse(new File(out, "packtest.append.css").exists());
			JsonObject plus = JsonParser.parseString(new String(Files.readAllBytes(new File(out, "manifest.json").toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject().getAsJsonObject("plus");
			assertFalse(plus.has("distribute"));
			// The exported manifest loses its distribute section and gains a second webview whose
			// id the Wap2App processing sets.
			assertEquals("__W2A_CONTEXT_", plus.getAsJsonObject("secondwebview").get("id").getAsString());
		} finally {
			LauncherTools.LAUNCHER_DIR = launcherDir;
			LauncherTools.NODE_PATH = nodePath;
		}
	}

	@Test
	public void answersUnknownJobAndMalformedBody() throws Exception {
		// An unknown job yields an empty object, with neither "result" nor "error".
		assertEquals(new JsonObject(), call("package/x", "{}"));
		// A string where Gson expects an object is reported as a field error keyed by "manifest."
		// plus the JSON path, carrying Gson's own message.
		JsonObject result = call("package/validate", json("{'manifast':{'version':'1.0'}}")).getAsJsonObject("result");
		assertTrue(result.get("manifest.manifast.version").getAsString().contains("Expected BEGIN_OBJECT but was STRING"));
		// The body string is sent as is; with "manifast" being an array the make job answers with
		// an error, not a result.
		assertTrue(call("package/make", "{'manifast':[]}").has("error"));
	}
}

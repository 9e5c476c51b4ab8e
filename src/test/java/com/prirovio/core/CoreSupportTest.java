/*
 * Exercises core utilities on temporary files: ZipUtils packing a folder tree, PListParserFactory
 * reading an XML plist into a map, SignUtils loading keystores and provisioning profiles, and
 * RegularUtils matching a pattern inside a URL. One XML plist constant feeds both the plist test
 * and the provisioning test, where it is wrapped in binary bytes to check that the profile is
 * still found among them. The TemporaryFolder rule gives each test its own folder, removed
 * afterwards.
 */
package com.prirovio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.prirovio.core.plist.PListParserFactory;
import com.prirovio.core.sign.Mobileprovision;
import com.prirovio.core.sign.SignUtils;
import com.prirovio.core.utils.RegularUtils;
import com.prirovio.core.utils.ZipUtils;

public class CoreSupportTest {

	/**
	 * Its Entitlements dict supplies the application-identifier and aps-environment values read
	 * back from the profile; the part before the first dot is expected to be dropped, leaving
	 * com.x.*.
	 */
	private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\"><dict>"
			+ "<key>CFBundleIdentifier</key><string>com.x.app</string>"
			+ "<key>Entitlements</key><dict>"
			+ "<key>application-identifier</key><string>ABCDE12345.com.x.*</string>"
			+ "<key>aps-environment</key><string>production</string>"
			+ "</dict></dict></plist>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A packed wgt must keep dot folders such as .manifest, and its entries start with the appid
	 * folder
	 */
	@Test
	public void zipKeepsDotFolders() throws Exception {
		File src = tmp.newFolder("src");
		File dot = new File(src, "app/.manifest");
		dot.mkdirs();
		Files.write(new File(dot, "a.json").toPath(), "{}".getBytes());
		Files.write(new File(src, "app/index.html").toPath(), "x".getBytes());
		File zip = new File(tmp.getRoot(), "a.wgt");
		// Entry names are relative to src, so they start with app/, and the .manifest folder must
		// be kept despite its leading dot.
		ZipUtils.zip(src.getAbsolutePath(), zip.getAbsolutePath());
		List<String> names = new ArrayList<String>();
		try (ZipFile zf = new ZipFile(zip)) {
			for (ZipEntry e : Collections.list(zf.entries())) {
				names.add(e.getName());
			}
		}
		assertTrue(names.toString(), names.contains("app/.manifest/a.json"));
		assertTrue(names.toString(), names.contains("app/index.html"));
	}

	@Test
	public void plistParsedToMap() throws Exception {
		File f = tmp.newFile("Info.plist");
		Files.write(f.toPath(), PLIST.getBytes(StandardCharsets.UTF_8));
		Map<String, Object> map = PListParserFactory.parse(f);
		assertEquals("com.x.app", map.get("CFBundleIdentifier"));
	}

	/**
	 * Callers tell errors apart by getMessage().startsWith(...), so the message must not be null
	 */
	@Test
	public void junkKeyStoreFailsWithMessage() throws Exception {
		File junk = tmp.newFile("junk.p12");
		Files.write(junk.toPath(), new byte[] { 1, 2, 3 });
		// Both keystore types are tried on the same three junk bytes, and each must fail with a
		// non-null message.
		for (String type : new String[] { "JKS", "PKCS12" }) {
			try {
				SignUtils.getKeyStore(type, junk.getAbsolutePath(), "pwd");
				fail(type);
			} catch (Exception e) {
				assertNotNull(type, e.getMessage());
			}
		}
	}

	/** Framework detection searches the whole URL (find semantics) */
	@Test
	public void isMatchFindsInsideUrl() {
		// The pattern only covers vue.min.js at the end of the URL, so isMatch has to search
		// within the text; the second URL has no vue followed by .js.
		assertTrue(RegularUtils.isMatch("(vue)([\\.\\d]*)(min)?(\\.js)", "https://cdn.example.com/npm/vue@2/dist/vue.min.js"));
		assertFalse(RegularUtils.isMatch("(vue)([\\.\\d]*)(min)?(\\.js)", "https://cdn.example.com/react.js"));
	}

	/** mobileprovision: an XML plist embedded in the signed data */
	@Test
	public void mobileprovisionReadFromSignedBlob() throws Exception {
		File f = tmp.newFile("a.mobileprovision");
		// Bytes placed before the XML and after it so the plist sits inside binary data, as in a
		// signed profile.
		byte[] head = { 0x30, (byte) 0x80, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, 0x00, (byte) 0xff };
		byte[] xml = PLIST.getBytes(StandardCharsets.UTF_8);
		byte[] tail = { 0x00, 0x00, (byte) 0xa0, 0x7f };
		byte[] all = new byte[head.length + xml.length + tail.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(xml, 0, all, head.length, xml.length);
		System.arraycopy(tail, 0, all, head.length + xml.length, tail.length);
		Files.write(f.toPath(), all);
		Mobileprovision profile = SignUtils.getMobileprovision(f);
		assertNotNull(profile);
		assertEquals("com.x.*", profile.getApplicationIdentifier());
		assertTrue(profile.isSupportApsEnvironment());
		// The plist has no certificate entries, so an empty array rather than null is expected.
		assertEquals(0, profile.getCertificates().length);
		// An empty file holds no plist at all and must give null instead of throwing.
		assertEquals(null, SignUtils.getMobileprovision(tmp.newFile("empty.mobileprovision")));
	}
}

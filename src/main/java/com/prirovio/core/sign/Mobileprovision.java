package com.prirovio.core.sign;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.talralin.core.logging.IdeLog;

/**
 * Contents of the plist in a mobileprovision file
 */
public class Mobileprovision {

	private final Map<String, Object> plist;

	public Mobileprovision(Map<String, Object> plist) {
		this.plist = plist;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getEntitlements() {
		Object value = plist.get("Entitlements");
		return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object> emptyMap();
	}

	/**
	 * The AppID without the team id prefix, e.g. ABCDE12345.com.x.app -> com.x.app; may be * or
	 * com.x.*
	 */
	public String getApplicationIdentifier() {
		Object value = getEntitlements().get("application-identifier");
		if (value == null) {
			return "";
		}
		String id = value.toString();
		int index = id.indexOf('.');
		return index < 0 ? id : id.substring(index + 1);
	}

	/** Whether push is supported */
	public boolean isSupportApsEnvironment() {
		return getEntitlements().containsKey("aps-environment");
	}

	/**
	 * Certificates in DeveloperCertificates; entries that cannot be parsed are logged and skipped
	 */
	public Certificate[] getCertificates() {
		Object value = plist.get("DeveloperCertificates");
		List<Certificate> certs = new ArrayList<Certificate>();
		if (value instanceof Object[]) {
			for (Object data : (Object[]) value) {
				try {
					certs.add(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream((byte[]) data)));
				} catch (CertificateException | ClassCastException e) {
					IdeLog.logError(null, e);
				}
			}
		}
		return certs.toArray(new Certificate[0]);
	}
}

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
 * mobileprovision 文件中 plist 的内容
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
	 * 去掉 team id 前缀的 AppID, 如 ABCDE12345.com.x.app -> com.x.app, 可能是 * 或 com.x.*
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

	/** 是否支持推送 */
	public boolean isSupportApsEnvironment() {
		return getEntitlements().containsKey("aps-environment");
	}

	/** DeveloperCertificates 中的证书; 无法解析的条目记日志后跳过 */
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

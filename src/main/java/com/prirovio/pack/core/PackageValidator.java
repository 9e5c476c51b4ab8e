/*
 * Checks a packaging request and returns a map from manifest property paths to user-facing
 * messages, empty when everything passes. validate chooses the platforms to verify from the
 * request flags and writes the iOS device family into the request's own manifest. It then runs the
 * shared manifest verification and, only if that finds nothing, the iOS and Android certificate
 * checks. Both certificate checks add to the same map under apple or google keys and return it.
 */
package com.prirovio.pack.core;

import com.talralin.core.logging.IdeLog;
import com.prirovio.core.mobile.model.Distribute;
import com.prirovio.core.mobile.model.ManifastConfiguration;
import com.prirovio.core.mobile.model.Plus;
import com.prirovio.core.mobile.model.ios.AppleProfile;
import com.prirovio.core.mobile.verification.ManifastConfigurationVerification;
import com.prirovio.core.mobile.verification.ManifastConfigurationVerification.VerificationPlatform;
import com.prirovio.core.sign.Mobileprovision;
import com.prirovio.core.sign.SignUtils;
import com.prirovio.language.Project;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class PackageValidator {
	public static Map<String,String> validate(PackageValidateRequest request) {
		// Starts from ALL with packaging on. The branches below narrow it to one platform or, when
		// neither platform is enabled, keep ALL with packaging turned off.
		VerificationPlatform verficationPlatform = VerificationPlatform.ALL;
		verficationPlatform.setPackaging(true);

		if(request.iosEnable && !request.androidEnable){  //只有ios
			verficationPlatform = VerificationPlatform.IOS;
		}else if(!request.iosEnable && request.androidEnable){//只有Android
			verficationPlatform = VerificationPlatform.ANDROID;
		}else if(!request.iosEnable && !request.androidEnable){//都没有
			verficationPlatform.setPackaging(false);
		}

		// Creates any missing plus, distribute and apple objects so the device family can be
		// stored. This changes the request's manifest in place before it is verified.
		if(request.iosEnable){
			Plus plus = request.manifast.getPlus();
			if(plus == null){
				plus = new Plus();
				request.manifast.setPlus(plus);
			}
			Distribute distribute = plus.getDistribute();
			if(distribute == null){
				distribute = new Distribute();
				plus.setDistribute(distribute);
			}
			AppleProfile iosAppleProfile = distribute.getApple();
			if(iosAppleProfile == null){
				iosAppleProfile = new AppleProfile();
				distribute.setApple(iosAppleProfile);
			}

			// Both flags give "universal"; with neither set, the devices value is left as it was.
			if(request.iphoneEnable && !request.ipadEnable){
				iosAppleProfile.setDevices("iphone");
			}else if(!request.iphoneEnable && request.ipadEnable){
				iosAppleProfile.setDevices("ipad");
			}else if(request.iphoneEnable && request.ipadEnable){
				iosAppleProfile.setDevices("universal");
			}
		}

		Project pro = new Project(request.project);
		pro.addNature(request.projectNature);
		Map<String,String> result = ManifastConfigurationVerification.verify(request.manifast, pro, verficationPlatform);

		//不为空, 直接返回，不继续后面校验了
		if(!result.isEmpty()){
			return result;
		}

		if(request.iosEnable && request.iosCertEnable){ //ios证书校验
			result = checkAppleCert(request, result);
		}

		if(request.androidEnable && request.androidCertEnable){ //android证书校验
			result = checkAndroidCert(request, result);
		}
		
		return result;
	}

	public static Map<String, String> validatePermission(PackageValidateRequest request) {
		// Uses ALL whatever iosEnable says. A request without Android gets an empty map.
		if(request.androidEnable){
			return ManifastConfigurationVerification.verifyPermission(request.manifast, new Project(request.project), VerificationPlatform.ALL);
		}else{
			return new HashMap<>();
		}
	}

	/**
	 * Adds to result in three steps: load the p12, check the profile against the app ID and push
	 * module, then confirm the p12 holds one of the profile's certificates. A failed load or
	 * unreadable profile leaves keyStore or profile null, which skips the last step.
	 */
	private static Map<String, String> checkAppleCert(PackageValidateRequest request, Map<String, String> result) {
		KeyStore keyStore = null;
		//检查p12证书文件
		final ManifastConfiguration manifast = request.manifast;
		String appid = request.iosAppID;
		String pwd = request.iosCertPassword;
		String mobileprovision = request.iosProfile;
		String p12 = request.iosCertfile;

		try {
			keyStore = SignUtils.getKeyStore("PKCS12", p12, pwd);
		} catch (Exception e) {
			// These three exception texts are read as a wrong password; any other failure means
			// the file is not a usable p12.
			if(e.getMessage().startsWith("failed to decrypt safe contents entry")
					|| e.getMessage().startsWith("Sequence tag error")
					|| e.getMessage().contains("keystore password was incorrect")){
				result.put("manifest.plus.distribute.apple.password", "私钥密码不正确");
			}else{
				result.put("manifest.plus.distribute.apple.p12", "私钥证书不是有效的p12文件");
			}
			e.printStackTrace();
		}

		//检查mobileprovision
		Mobileprovision profile = SignUtils.getMobileprovision(new File(mobileprovision));
		if(profile == null){
			result.put("manifest.plus.distribute.apple.mobileprovision", "profile文件不是有效的mobileprovision文件");

		}else if(( !profile.getApplicationIdentifier().contains("*") &&  !appid.equals(profile.getApplicationIdentifier()) )
				|| ( profile.getApplicationIdentifier().contains("*") && !appid.matches(profile.getApplicationIdentifier().replace(".", "\\.").replace("*", ".*")) ) ){
			result.put("manifest.plus.distribute.apple.appid", "AppID与profile文件不匹配, profile文件中AppID为 " + profile.getApplicationIdentifier());

		} else if (!profile.isSupportApsEnvironment() &&
				manifast.getPermissions() !=null && manifast.getPermissions().getPush()!=null) {
			result.put("manifest.plus.distribute.apple.mobileprovision", "profile文件不支持推通知功能，但manifest.json中选择了Push(消息推送)模块，请重新生成profile文件或去除Push模块");
		}

		//检查私钥证书和profile对应的证书是否一致
		if(keyStore != null && profile!= null){
			try {
				Certificate[] certsOfMobileprovision = profile.getCertificates();
				Enumeration<String> aliases = keyStore.aliases();
				boolean find = false;
				while(aliases.hasMoreElements()) {
					String next = aliases.nextElement();
					Certificate certifate = keyStore.getCertificate(next);
					for (Certificate certificate : certsOfMobileprovision) {
						if (certificate.equals(certifate)) {
							find = true;
							//检查是否过期
							if(certificate instanceof X509Certificate){
								try {
									((X509Certificate)certificate).checkValidity();
								}catch(CertificateExpiredException e){
									result.put("manifest.plus.distribute.apple.p12", "证书文件已过期，请重新生成证书");
								}catch(CertificateNotYetValidException e){
									result.put("manifest.plus.distribute.apple.p12", "证书文件尚未生效");
								}
							}
							break;
						}
					}

					if(find) break;
				}

				// The message goes under both keys. Because put replaces, it overrides an earlier
				// mobileprovision message.
				if(!find){
					result.put("manifest.plus.distribute.apple.p12", "profile文件与私钥证书文件不匹配");
					result.put("manifest.plus.distribute.apple.mobileprovision", "profile文件与私钥证书文件不匹配");
				}


			} catch (KeyStoreException e) {
			}
		}

		return result;
	}

	/**
	 * Tries JKS first, and PKCS12 only after an IOException reading "Invalid keystore format". It
	 * then checks the alias, its key password and the certificate dates.
	 */
	private static Map<String, String> checkAndroidCert(PackageValidateRequest request, Map<String, String> result) {
		final String aliasname = request.androidCertAlias;
		final String pwd = request.androidCertPassword;
		final String keystore = request.androidCertfile;

		//检查证书文件
		KeyStore keyStore = null;
		try {
			keyStore = SignUtils.getKeyStore("JKS", keystore, pwd);
		} catch (Exception e) {
			// Wrong-password texts from the JKS load are reported without trying PKCS12.
			if (e.getMessage().startsWith("Keystore was tampered with, or password was incorrect")
					|| e.getMessage().contains("keystore password was incorrect")) {
				result.put("manifest.plus.distribute.google.password", "私钥密码不正确 ");
			}else if(e instanceof IOException && "Invalid keystore format".equalsIgnoreCase(e.getMessage())){
				try{
					keyStore = SignUtils.getKeyStore("PKCS12", keystore, pwd);
				}catch(Exception e1){
					if(e1.getMessage().startsWith("failed to decrypt safe contents entry")
							|| e1.getMessage().startsWith("Sequence tag error")
							|| e1.getMessage().contains("keystore password was incorrect")){
						result.put("manifest.plus.distribute.google.password", "私钥密码不正确");
					}else{
						result.put("manifest.plus.distribute.google.keystore", "证书文件不是有效的keystore文件");
					}
					IdeLog.logError(e1);
				}
			} else {
				result.put("manifest.plus.distribute.google.keystore", "证书文件不是有效的keystore文件");
				IdeLog.logError(e);
			}
		}

		if (keyStore != null) {
			try{
				//检查别名是否正确
				if(!keyStore.containsAlias(aliasname)){
					result.put("manifest.plus.distribute.google.aliasname", "证书别名不正确");
					return result;
				}			
				
				//检查别名的密码
				keyStore.getKey(aliasname, pwd.toCharArray());
				Certificate certificate = keyStore.getCertificate(aliasname);
				if(certificate instanceof X509Certificate){
					try {
						((X509Certificate)certificate).checkValidity();
					}catch(CertificateExpiredException e){
						result.put("manifest.plus.distribute.google.keystore", "证书文件已过期，请重新生成证书");
					}catch(CertificateNotYetValidException e){
						result.put("manifest.plus.distribute.google.keystore", "证书文件尚未生效");
					}
				}
			} catch (KeyStoreException e) {
			} catch (UnrecoverableKeyException e) { 
				result.put("manifest.plus.distribute.google.password", "证书密码不正确");
			} catch (NoSuchAlgorithmException e) { 
			}
		}
		
		return result;
	}

}

package com.prirovio.pack.core;

import com.prirovio.core.mobile.model.ManifastConfiguration;

/**
 * package/validate 与 package/validatePermission 请求体 (Gson 按字段名读取)
 */
public class PackageValidateRequest {
	public String project;
	public String projectNature;
	public ManifastConfiguration manifast;
	public boolean iosEnable;
	public boolean androidEnable;
	public boolean iphoneEnable;
	public boolean ipadEnable;
	public boolean iosCertEnable;
	public boolean androidCertEnable;
	public String iosAppID;
	public String iosCertPassword;
	public String iosProfile;
	public String iosCertfile;
	public String androidCertAlias;
	public String androidCertPassword;
	public String androidCertfile;
}

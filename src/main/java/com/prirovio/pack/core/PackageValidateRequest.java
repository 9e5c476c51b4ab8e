/*
 * Plain holder that Gson fills from the request JSON by field name, so renaming a field changes
 * which JSON key it binds to. Fields absent from the JSON keep their defaults: false for booleans
 * and null for strings.
 */
package com.prirovio.pack.core;

import com.prirovio.core.mobile.model.ManifastConfiguration;

/**
 * Request body of package/validate and package/validatePermission (Gson reads it by field name)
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
